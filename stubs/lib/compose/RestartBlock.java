// Stand-in for the R8-merged restart lambda (kind 9: compose-foundation's ContextMenuScope.Content restart) that
// app/menu/ItemRegistry.java hands to the recompose scope: it draws the items again with the same colours.
package compose;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import app.menu.ContextMenuColors;
import app.menu.ItemRegistry;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class RestartBlock implements Function2<Composer, Integer, Unit> {
    private final int changed;
    private final int kind;
    private final ItemRegistry registry;
    private final ContextMenuColors colors;

    public RestartBlock(int changed, int kind, ItemRegistry registry, ContextMenuColors colors) {
        this.changed = changed;
        this.kind = kind;
        this.registry = registry;
        this.colors = colors;
    }

    @Override
    public Unit invoke(Composer composer, Integer force) {
        registry.drawItems(colors, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
        return Unit.INSTANCE;
    }
}
