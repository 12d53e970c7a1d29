// Stand-in for compose-foundation's context-menu item lambda (ContextMenuScope.item's composable, kept by R8 under
// this name) that app/menu/ItemRegistry.java registers: it reads the
// label, which must not be blank, and draws the item with ContextMenuItem (stubs/lib/app/menu/ContextMenuItem.kt).
package app.menu;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.text.StringsKt;

public final class ActivityStartJob implements Function3<ContextMenuColors, Composer, Integer, Unit> {
    private final Function2<Composer, Integer, String> label;
    private final boolean enabled;
    private final Modifier modifier;
    private final Function3 leadingIcon;
    private final Function0<Unit> onClick;

    public ActivityStartJob(Function2<Composer, Integer, String> label, boolean enabled, Modifier modifier, Function3 leadingIcon, Function0<Unit> onClick) {
        this.label = label;
        this.enabled = enabled;
        this.modifier = modifier;
        this.leadingIcon = leadingIcon;
        this.onClick = onClick;
    }

    @Override
    public Unit invoke(ContextMenuColors colors, Composer composer, Integer changed) {
        String text = label.invoke(composer, 0);
        if (StringsKt.isBlank(text)) {
            throw new IllegalStateException("Label must not be blank");
        }
        ContextMenuItemKt.ContextMenuItem(text, enabled, colors, modifier, leadingIcon, onClick, composer, 0);
        return Unit.INSTANCE;
    }
}
