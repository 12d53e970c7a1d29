/*
 * Keeps an observable list of composable menu items and draws them in order with shared colors.
 * register wraps the content and click handler into an ActivityStartJob, turns it into a
 * ComposableLambda and appends it; drawItems invokes every entry, which must be a three-argument
 * function, inside one restart group.
 */
package app.menu;

import kotlin.jvm.functions.Function2;
import compose.RestartBlock;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ScopeUpdateScope;

import androidx.compose.runtime.snapshots.SnapshotStateList;

import androidx.compose.ui.Modifier;

public final class ItemRegistry {
    public final SnapshotStateList items = new SnapshotStateList();

    public static void register(ItemRegistry registry, Function2 content, Function0 onClick) {
        Modifier modifier = Modifier.Companion;
        ActivityStartJob activityStartJob = new ActivityStartJob(content, true, modifier, null, onClick);
        // 262103052 is the composable group key
        ComposableLambda composableContent = ComposableLambdaKt.composableLambdaInstance(262103052, true, activityStartJob);
        registry.items.add(composableContent);
    }

    public final void drawItems(ContextMenuColors colors, Composer composer, int changed) {
        int i;
        composer.startRestartGroup(1320309496);
        if ((changed & 6) == 0) {
            i = (composer.changed(colors) ? 4 : 2) | changed;
        } else {
            i = changed;
        }
        if ((changed & 48) == 0) {
            i |= composer.changed(this) ? 32 : 16;
        }
        // 19 masks bit 0 plus the 'same' bits of both arguments, so 18 means neither colors nor
        // this changed and the body is skipped; for example changed 0 with both unchanged gives i
        // = 2 | 16 = 18.
        if (composer.shouldExecute((i & 19) != 18, i & 1)) {
            SnapshotStateList list = this.items;
            int size = list.size();
            for (int i2 = 0; i2 < size; i2++) {
                Function3 composableBlock3 = (Function3) list.get(i2);
                composableBlock3.invoke(colors, composer, i & 14);
            }
        } else {
            composer.skipToGroupEnd();
        }
        ScopeUpdateScope scopeUpdateRecord = composer.endRestartGroup();
        if (scopeUpdateRecord != null) {
            // Registers a RestartBlock holding the original changed value, this and colors, so a
            // later recomposition can redraw the same items.
            scopeUpdateRecord.updateScope(new RestartBlock(changed, 9, this, colors));
        }
    }
}
