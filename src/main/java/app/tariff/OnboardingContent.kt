package app.tariff

import kotlin.reflect.KFunction

/**
 * Serves three roles chosen by variant: 0 builds the battery card body, 1 the
 * persistent-connection card body, and any other value the outer layout that holds both cards and
 * a final button.
 */
class OnboardingContent(
    val viewModel: AccountViewModel,
    val variant: Int
) : (Any?, Any?) -> Any {
    override fun invoke(p1: Any?, p2: Any?): Any {
        // The outer branch creates new instances with variant 0 and 1, so those two values must
        // stay the inner branches. Otherwise invoking a card would rebuild the outer layout again.
        if (variant != 0 && variant != 1) {
            val composer = p1 as M.o_2
            val changed = (p2 as Number).toInt()
            // The body is skipped only when the low two bits of changed equal 2 and composer.x()
            // is true. In every other case everything below runs.
            if ((changed and 3) == 2 && composer.x()) {
                composer.N()
            } else {
                AppTheme.card(
                    androidx.compose.foundation.layout.c_2.b(Y.m_2.a, 1f), null, false, null,
                    U.k_2.d(1257258612, OnboardingContent(viewModel, 0), composer), composer, 24582, 14
                )
                w.c_2.a(composer, androidx.compose.foundation.layout.c_2.c(Y.m_2.a, 12))
                AppTheme.card(
                    androidx.compose.foundation.layout.c_2.b(Y.m_2.a, 1f), null, false, null,
                    U.k_2.d(-276177237, OnboardingContent(viewModel, 1), composer), composer, 24582, 14
                )
                w.c_2.a(composer, androidx.compose.foundation.layout.c_2.c(Y.m_2.a, 14))
                val viewModel = viewModel
                // The callback is rebuilt only when composer.i(viewModel) reports a change or the
                // stored value equals M.k_2.a. Otherwise the previously stored reference is
                // reused. The S call here must stay matched by the p(false) below.
                composer.S(-993664070)
                val changedC = composer.i(viewModel)
                var value = composer.H()
                if (changedC || value == M.k_2.a) {
                    value = viewModel::showBackgroundOnboarding
                    composer.d0(value)
                }
                // The stored value is the bound reference viewModel::showBackgroundOnboarding, so
                // the later cast to a no-argument function holds.
                val function = value as KFunction<*>
                composer.p(false)
                J.x0_2.g(
                    function as () -> Unit,
                    androidx.compose.foundation.layout.c_2.b(Y.m_2.a, 1f),
                    false,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    ButtonContents.backgroundOnboardingButton,
                    composer,
                    0x30000030,
                    508
                )
            }
            return Unit
        }
        val composer = p1 as M.o_2
        val changed = (p2 as Number).toInt()
        if ((changed and 3) == 2 && composer.x()) {
            composer.N()
        } else {
            if (variant == 0) {
                val viewModel = viewModel
                val padded = androidx.compose.foundation.layout.b_2.e(Y.m_2.a, 18)
                val measurePolicy = w.q_2.a(w.g_2(9), Y.c_2.p, composer, 6)
                // keyHash is read before W() and written only when composer.O is true or the
                // stored value differs from it. Keep this order and the order of the setters below
                // it.
                val keyHash = composer.P
                val localMap = composer.m()
                val modifier = Y.a_2.d(composer, padded)
                val nodeFactory = u0.h.b
                composer.W()
                if (composer.O) {
                    composer.l(nodeFactory)
                } else {
                    composer.g0()
                }
                M.b_2.m(u0.h.e, composer, measurePolicy)
                M.b_2.m(u0.h.d, composer, localMap)
                val setKeyHash = u0.h.f
                if (composer.O || composer.H() != keyHash) {
                    G.i_2.w(keyHash, composer, keyHash, setKeyHash)
                }
                M.b_2.m(u0.h.c, composer, modifier)

                J.L0_2.b("Не ограничивать батарею", null, AppTheme.textPrimary, m0.c_2.L(0x11), null, J0.k_2.h, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0x30d86, 0, 0x1ffd2)
                J.L0_2.b("Разрешите фоновую работу и автозапуск. На некоторых устройствах этот параметр находится в фирменном меню производителя.", null, AppTheme.textSecondary, m0.c_2.L(12), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0xd86, 0, 0x1fff2)

                composer.S(621624611)
                val changedA = composer.i(viewModel)
                var value = composer.H()
                if (changedA || value == M.k_2.a) {
                    // The battery card passes action id 19 and the connection card passes 20.
                    // Swapping the ids swaps what the two buttons do.
                    value = ClickAction(viewModel, 19)
                    composer.d0(value)
                }
                val function = value as () -> Unit
                composer.p(false)
                J.x0_2.f(
                    function,
                    androidx.compose.foundation.layout.c_2.b(Y.m_2.a, 1f),
                    false,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    ButtonContents.batteryButton,
                    composer,
                    0x30000030,
                    0x1fc
                )
                // p(true) closes the node opened by W(). The S/p(false) pair for the callback sits
                // inside it.
                composer.p(true)
            } else {
                // This matches the variant 0 branch except for the texts, the cache key 621652252,
                // the action id 20 and the button content.
                val viewModel = viewModel
                val padded = androidx.compose.foundation.layout.b_2.e(Y.m_2.a, 18)
                val measurePolicy = w.q_2.a(w.g_2(9), Y.c_2.p, composer, 6)
                val keyHash = composer.P
                val localMap = composer.m()
                val modifier = Y.a_2.d(composer, padded)
                val nodeFactory = u0.h.b
                composer.W()
                if (composer.O) {
                    composer.l(nodeFactory)
                } else {
                    composer.g0()
                }
                M.b_2.m(u0.h.e, composer, measurePolicy)
                M.b_2.m(u0.h.d, composer, localMap)
                val setKeyHash = u0.h.f
                if (composer.O || composer.H() != keyHash) {
                    G.i_2.w(keyHash, composer, keyHash, setKeyHash)
                }
                M.b_2.m(u0.h.c, composer, modifier)

                J.L0_2.b("Постоянное соединение", null, AppTheme.textPrimary, m0.c_2.L(0x11), null, J0.k_2.h, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0x30d86, 0, 0x1ffd2)
                J.L0_2.b("Android может автоматически восстановить соединение после перезапуска устройства.", null, AppTheme.textSecondary, m0.c_2.L(12), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0xd86, 0, 0x1fff2)

                composer.S(621652252)
                val changedA = composer.i(viewModel)
                var value = composer.H()
                if (changedA || value == M.k_2.a) {
                    value = ClickAction(viewModel, 20)
                    composer.d0(value)
                }
                val function = value as () -> Unit
                composer.p(false)
                J.x0_2.f(
                    function,
                    androidx.compose.foundation.layout.c_2.b(Y.m_2.a, 1f),
                    false,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    ButtonContents.persistentConnectionButton,
                    composer,
                    0x30000030,
                    0x1fc
                )
                composer.p(true)
            }
        }
        return Unit
    }
}
