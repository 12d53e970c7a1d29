package app.menu;

import compose.ItemContent;
import compose.RestartBlock;

import composable.ComposableContent;

import functions.ClickAction;
import functions.ComposableBlock3;

import runtime.Composer;
import runtime.ScopeUpdateRecord;

import state.StateList;

import ui.Modifier;

public final class ItemRegistry {
    public final StateList items = new StateList();

    public static void register(ItemRegistry registry, ItemContent content, ClickAction onClick) {
        Modifier modifier = Modifier.INSTANCE;
        ActivityStartJob activityStartJob = new ActivityStartJob(content, true, modifier, null, onClick);
        // 262103052 is the composable group key
        ComposableContent composableContent = new ComposableContent(true, 262103052, activityStartJob);
        registry.items.add(composableContent);
    }

    public final void drawItems(ContextMenuColors colors, Composer composer, int changed) {
        int i;
        composer.startRestartGroup(1320309496);
        // The low change bits for colors come from the caller when set; otherwise the composer is
        // asked, giving 4 if changed and 2 if the same.
        if ((changed & 6) == 0) {
            i = (composer.changed(colors) ? 4 : 2) | changed;
        } else {
            i = changed;
        }
        // The same is done for this registry in the next bits: 32 if changed, 16 if the same.
        if ((changed & 48) == 0) {
            i |= composer.changed(this) ? 32 : 16;
        }
        // A value of 18 means both inputs reported unchanged, so the body may be skipped.
        if (composer.shouldExecute(i & 1, (i & 19) != 18)) {
            StateList list = this.items;
            int size = list.size();
            for (int i2 = 0; i2 < size; i2++) {
                ComposableBlock3 composableBlock3 = (ComposableBlock3) list.get(i2);
                // Only the colors bits (mask 14) are forwarded to each item.
                composableBlock3.invoke(colors, composer, i & 14);
            }
        } else {
            composer.skipToGroupEnd();
        }
        ScopeUpdateRecord scopeUpdateRecord = composer.endRestartGroup();
        if (scopeUpdateRecord != null) {
            // Records how to rerun this call with the same arguments when the scope is
            // invalidated.
            scopeUpdateRecord.updateBlock = new RestartBlock(changed, 9, this, colors);
        }
    }
}
