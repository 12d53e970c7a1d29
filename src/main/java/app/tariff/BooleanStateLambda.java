/*
 * A no-argument callback that writes a fixed Boolean into a shared Compose MutableState each time
 * it runs, with classId choosing the value.
 */
package app.tariff;

import androidx.compose.runtime.MutableState;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class BooleanStateLambda implements Function0<Unit> {
    // Selects which value this instance stores.
    public final int classId;
    public final MutableState state;

    public BooleanStateLambda(MutableState mutableState, int classId) {
        this.classId = classId;
        this.state = mutableState;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Unit invoke() {
        Boolean bool;
        switch (this.classId) {
            case 0:
                bool = Boolean.FALSE;
                break;
            case 1:
                bool = Boolean.TRUE;
                break;
            // Ids other than 0 and 1, negatives included, land here and store true like id 1.
            default:
                bool = Boolean.TRUE;
                break;
        }
        this.state.setValue(bool);
        return Unit.INSTANCE;
    }
}
