@file:Suppress("UNCHECKED_CAST")

package app.tariff

import androidx.compose.foundation.layout.HorizontalAlignElement
import androidx.compose.foundation.layout.LayoutWeightElement
import account.api.AccountDevice
import util.Formatters

/**
 * Draws one of five blocks chosen by variant. first and second change type with it. For 0 they are
 * consent state and AccountViewModel, for 1 a device list and a (AccountDevice) -> Unit. For 2 a
 * device and a revoke callback, for 3 title and message states, and otherwise an error String? and
 * a retry callback. A mismatch throws ClassCastException.
 */
class ScreenContent(
    @JvmField val variant: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?,
) : (Any?, Any?) -> Any? {

    /**
     * changed must be a Number and composerObject an M.o_2 in every branch. The return value is
     * always Unit.
     */
    override fun invoke(composerObject: Any?, changed: Any?): Any? {
        // Marker compared by identity with composer.H() to tell that no value has been stored yet.
        val empty = M.k_2.a
        val result = Unit
        val secondValue = second
        val firstValue = first
        // Shared starting modifier for every block; each branch adds padding, width or weight on
        // top of it.
        val modifierBase = Y.m_2.a
        when (variant) {
            // Consent row: checkbox, consent text and two buttons
            0 -> {
                val composer = composerObject as M.o_2
                // When the low two bits of changed equal 2 and composer.x() is true, the body is
                // skipped and only composer.N() is called.
                if (((changed as Number).toInt() and 3) == 2 && composer.x()) {
                    composer.N()
                } else {
                    val rowModifier = androidx.compose.foundation.layout.b_2.e(
                        androidx.compose.foundation.layout.c_2.b(modifierBase, 1.0f), 10)
                    val centerVertically = Y.c_2.m
                    val arrangement = w.j_2.a
                    val rowPolicy = w.K_2.a(arrangement, centerVertically, composer, 48)
                    val rowHash = composer.P
                    val rowLocals = composer.m()
                    val rowMaterialized = Y.a_2.d(composer, rowModifier)
                    val factory = u0.h.b
                    // Each W() in this branch pairs with one of the three p(true) calls at its
                    // end. Adding or dropping a nested layout means keeping both counts equal.
                    composer.W()
                    if (composer.O) {
                        composer.l(factory)
                    } else {
                        composer.g0()
                    }
                    val setPolicy = u0.h.e
                    M.b_2.m(setPolicy, composer, rowPolicy)
                    val setLocals = u0.h.d
                    M.b_2.m(setLocals, composer, rowLocals)
                    val setHash = u0.h.f
                    // Written when O is set or the stored value no longer equals rowHash;
                    // otherwise the write is skipped.
                    if (composer.O || composer.H() != rowHash) {
                        G.i_2.w(rowHash, composer, rowHash, setHash)
                    }
                    val setModifier = u0.h.c
                    M.b_2.m(setModifier, composer, rowMaterialized)
                    val accepted = firstValue as M.a0_2
                    val checked = accepted.value as Boolean
                    // Each S call here is closed by the next p(false) before the checkbox is
                    // drawn.
                    composer.S(2032018681)
                    var checkedChange = composer.H()
                    // Built only when the stored value is the empty marker, with no change check,
                    // so the updater keeps the first accepted state it captured even if a
                    // different one is passed later.
                    if (checkedChange === empty) {
                        checkedChange = StateUpdater(accepted, 2)
                        composer.d0(checkedChange)
                    }
                    val onCheckedChange = checkedChange as (Boolean) -> Unit
                    composer.p(false)
                    J.I_2.a(checked, onCheckedChange, null, false, null, null, composer, 48)
                    if (!(1.0f > 0.0)) {
                        x.a_2.a("invalid weight; must be greater than zero")
                    }
                    val weight = LayoutWeightElement(m0.c_2.n(1.0f, Float.MAX_VALUE), true)
                    val columnPolicy = w.q_2.a(w.j_2.c, Y.c_2.p, composer, 0)
                    val columnHash = composer.P
                    val columnLocals = composer.m()
                    val columnMaterialized = Y.a_2.d(composer, weight)
                    composer.W()
                    if (composer.O) {
                        composer.l(factory)
                    } else {
                        composer.g0()
                    }
                    M.b_2.m(setPolicy, composer, columnPolicy)
                    M.b_2.m(setLocals, composer, columnLocals)
                    if (composer.O || composer.H() != columnHash) {
                        G.i_2.w(columnHash, composer, columnHash, setHash)
                    }
                    M.b_2.m(setModifier, composer, columnMaterialized)
                    J.L0_2.b("Я принимаю условия и даю согласие на обработку персональных данных",
                        null, AppColors.textPrimary, m0.c_2.L(12), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                        null, composer, 3462, 0, 131058)
                    val buttonsPolicy = w.K_2.a(arrangement, centerVertically, composer, 0)
                    val buttonsHash = composer.P
                    val buttonsLocals = composer.m()
                    val buttonsMaterialized = Y.a_2.d(composer, modifierBase)
                    composer.W()
                    if (composer.O) {
                        composer.l(factory)
                    } else {
                        composer.g0()
                    }
                    M.b_2.m(setPolicy, composer, buttonsPolicy)
                    M.b_2.m(setLocals, composer, buttonsLocals)
                    if (composer.O || composer.H() != buttonsHash) {
                        G.i_2.w(buttonsHash, composer, buttonsHash, setHash)
                    }
                    M.b_2.m(setModifier, composer, buttonsMaterialized)
                    composer.S(1304340801)
                    val viewModel = secondValue as AccountViewModel
                    val firstChanged = composer.i(viewModel)
                    var firstAction = composer.H()
                    // Rebuilt whenever composer.i reports the view model as changed or nothing is
                    // stored yet, so a new view model never gets actions bound to the old one.
                    if (firstChanged || firstAction === empty) {
                        firstAction = ViewModelAction(viewModel, 17)
                        composer.d0(firstAction)
                    }
                    val onFirstClick = firstAction as () -> Unit
                    composer.p(false)
                    J.x0_2.g(onFirstClick, null, false, null, null, null, null, null, null,
                        TariffComposables.consentButtonContent, composer, 805306368, 510)
                    composer.S(1304347742)
                    val secondChanged = composer.i(viewModel)
                    var secondAction = composer.H()
                    if (secondChanged || secondAction === empty) {
                        secondAction = ViewModelAction(viewModel, 18)
                        composer.d0(secondAction)
                    }
                    val onSecondClick = secondAction as () -> Unit
                    composer.p(false)
                    J.x0_2.g(onSecondClick, null, false, null, null, null, null, null, null,
                        TariffComposables.consentExtraButtonContent, composer, 805306368, 510)
                    // Three closings for the row, the text column and the button row opened above,
                    // innermost first.
                    composer.p(true)
                    composer.p(true)
                    composer.p(true)
                }
                return result
            }
            // Device picker: hint text and one button per device
            1 -> {
                val composer = composerObject as M.o_2
                if (((changed as Number).toInt() and 3) == 2 && composer.x()) {
                    composer.N()
                } else {
                    w.j_2.a
                    val columnPolicy = w.q_2.a(w.g_2(8), Y.c_2.p, composer, 6)
                    val columnHash = composer.P
                    val columnLocals = composer.m()
                    val columnMaterialized = Y.a_2.d(composer, modifierBase)
                    val factory = u0.h.b
                    composer.W()
                    if (composer.O) {
                        composer.l(factory)
                    } else {
                        composer.g0()
                    }
                    M.b_2.m(u0.h.e, composer, columnPolicy)
                    M.b_2.m(u0.h.d, composer, columnLocals)
                    val setHash = u0.h.f
                    if (composer.O || composer.H() != columnHash) {
                        G.i_2.w(columnHash, composer, columnHash, setHash)
                    }
                    M.b_2.m(u0.h.c, composer, columnMaterialized)
                    J.L0_2.b("Выберите старое устройство. Его доступ будет немедленно отозван.",
                        null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6,
                        0, 131070)
                    composer.S(325414413)
                    // Every item must be an AccountDevice. An empty list draws only the hint text
                    // and no buttons.
                    for (item in firstValue as List<*>) {
                        val device = item as AccountDevice
                        composer.S(1272625783)
                        val onSelect = secondValue as (AccountDevice) -> Unit
                        // Either a new callback or a different device rebuilds the lambda, so each
                        // button always calls the current callback with its own device.
                        val selectChanged = composer.g(onSelect) or composer.g(device)
                        var select = composer.H()
                        if (selectChanged || select === empty) {
                            select = { onSelect(device) }
                            composer.d0(select)
                        }
                        val onClick = select as () -> Unit
                        composer.p(false)
                        J.x0_2.f(onClick, androidx.compose.foundation.layout.c_2.b(modifierBase, 1.0f), false, null, null, null,
                            null, null, null, U.k_2.d(-2088856351, DeviceContent(0, device), composer), composer, 805306416, 508)
                    }
                    composer.p(false)
                    composer.p(true)
                }
                return result
            }
            // Device row: name, last login, free space and a revoke button for other devices
            2 -> {
                val composer = composerObject as M.o_2
                if (((changed as Number).toInt() and 3) == 2 && composer.x()) {
                    composer.N()
                } else {
                    val rowModifier = androidx.compose.foundation.layout.b_2.e(
                        androidx.compose.foundation.layout.c_2.b(modifierBase, 1.0f), 15)
                    val top = Y.c_2.n
                    val rowPolicy = w.K_2.a(w.j_2.a, top, composer, 48)
                    val rowHash = composer.P
                    val rowLocals = composer.m()
                    val rowMaterialized = Y.a_2.d(composer, rowModifier)
                    val factory = u0.h.b
                    composer.W()
                    if (composer.O) {
                        composer.l(factory)
                    } else {
                        composer.g0()
                    }
                    val setPolicy = u0.h.e
                    M.b_2.m(setPolicy, composer, rowPolicy)
                    val setLocals = u0.h.d
                    M.b_2.m(setLocals, composer, rowLocals)
                    val setHash = u0.h.f
                    if (composer.O || composer.H() != rowHash) {
                        G.i_2.w(rowHash, composer, rowHash, setHash)
                    }
                    val setModifier = u0.h.c
                    M.b_2.m(setModifier, composer, rowMaterialized)
                    if (!(1.0f > 0.0)) {
                        x.a_2.a("invalid weight; must be greater than zero")
                    }
                    val weight = LayoutWeightElement(m0.c_2.n(1.0f, Float.MAX_VALUE), true)
                    val columnPolicy = w.q_2.a(w.j_2.c, Y.c_2.p, composer, 0)
                    val columnHash = composer.P
                    val columnLocals = composer.m()
                    val columnMaterialized = Y.a_2.d(composer, weight)
                    composer.W()
                    if (composer.O) {
                        composer.l(factory)
                    } else {
                        composer.g0()
                    }
                    M.b_2.m(setPolicy, composer, columnPolicy)
                    M.b_2.m(setLocals, composer, columnLocals)
                    if (composer.O || composer.H() != columnHash) {
                        G.i_2.w(columnHash, composer, columnHash, setHash)
                    }
                    M.b_2.m(setModifier, composer, columnMaterialized)
                    val device = firstValue as AccountDevice
                    J.L0_2.b(device.name, null, AppColors.textPrimary, 0L, null, J0.k_2.h, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                        null, composer, 196992, 0, 131034)
                    val isCurrent = device.isCurrent
                    // The current device shows a fixed label in the highlight colour. Others show
                    // the formatted last login in the secondary colour.
                    J.L0_2.b(if (isCurrent) "Это устройство"
                        else "Последний вход: " + Formatters.formatLastLogin(device.lastLogin),
                        null, if (isCurrent) AppColors.highlight else AppColors.textSecondary, m0.c_2.L(12), null, null, null, 0L,
                        null, null, 0L, 0, false, 0, 0, null, null, composer, 3072, 0, 131058)
                    val freeBytes = device.freeBytes
                    // The total is free plus used bytes. For example, freeBytes 2000 and usedBytes
                    // 8000 give Formatters.formatBytes(2000) then " / " then
                    // Formatters.formatBytes(10000).
                    J.L0_2.b("Free: " + Formatters.formatBytes(freeBytes) + " / " + Formatters.formatBytes(freeBytes + device.usedBytes),
                        null, AppColors.textSecondary, m0.c_2.L(11),
                        null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 3456, 0, 131058)
                    // Closes the weighted text column so the revoke button sits beside it in the
                    // row, not under the texts.
                    composer.p(true)
                    // S pairs with the p(false) below and runs even when no button is drawn,
                    // keeping the S and p(false) calls matched.
                    composer.S(240448249)
                    // The revoke button exists only for other devices; secondValue is cast only
                    // here, so for the current device it is never read.
                    if (!isCurrent) {
                        val revokeContent = TariffComposables.revokeButtonContent
                        J.x0_2.g(secondValue as () -> Unit, null, false, null, null, null, null, null, null, revokeContent,
                            composer, 805306368, 510)
                    }
                    composer.p(false)
                    // Closes the row opened at the top of this branch; its W() and this p(true)
                    // must stay paired.
                    composer.p(true)
                }
                return result
            }
            // Two text fields, the second with a character counter
            3 -> {
                val composer = composerObject as M.o_2
                if (((changed as Number).toInt() and 3) == 2 && composer.x()) {
                    composer.N()
                } else {
                    val columnModifier = androidx.compose.foundation.layout.b_2.e(
                        androidx.compose.foundation.layout.c_2.b(modifierBase, 1.0f), 16)
                    w.j_2.a
                    val columnPolicy = w.q_2.a(w.g_2(12), Y.c_2.p, composer, 6)
                    val columnHash = composer.P
                    val columnLocals = composer.m()
                    val columnMaterialized = Y.a_2.d(composer, columnModifier)
                    val factory = u0.h.b
                    composer.W()
                    if (composer.O) {
                        composer.l(factory)
                    } else {
                        composer.g0()
                    }
                    M.b_2.m(u0.h.e, composer, columnPolicy)
                    M.b_2.m(u0.h.d, composer, columnLocals)
                    val setHash = u0.h.f
                    if (composer.O || composer.H() != columnHash) {
                        G.i_2.w(columnHash, composer, columnHash, setHash)
                    }
                    M.b_2.m(u0.h.c, composer, columnMaterialized)
                    val titleState = firstValue as M.a0_2
                    val title = titleState.value as String
                    val titleModifier = androidx.compose.foundation.layout.c_2.b(modifierBase, 1.0f)
                    composer.S(1136252215)
                    var titleUpdate = composer.H()
                    // Same as the checkbox: no change check, so the first title state captured
                    // here stays the one updated.
                    if (titleUpdate === empty) {
                        titleUpdate = StateUpdater(titleState, 6)
                        composer.d0(titleUpdate)
                    }
                    val onTitleChange = titleUpdate as (String) -> Unit
                    composer.p(false)
                    J.j0_2.a(title, onTitleChange, titleModifier, false, false, null, TariffComposables.titleFieldLabel, null, null, null,
                        null, null, null, false, null, null, null, true, 0, 0, null, null, null, composer, 1573296, 12582912, 0,
                        8257464)
                    val messageState = secondValue as M.a0_2
                    val message = messageState.value as String
                    val messageModifier = androidx.compose.foundation.layout.c_2.b(modifierBase, 1.0f)
                    composer.S(1136260888)
                    var messageUpdate = composer.H()
                    // Also created once and never rebuilt, so a new message state passed later is
                    // not picked up by the change handler.
                    if (messageUpdate === empty) {
                        messageUpdate = StateUpdater(messageState, 7)
                        composer.d0(messageUpdate)
                    }
                    val onMessageChange = messageUpdate as (String) -> Unit
                    composer.p(false)
                    J.j0_2.a(message, onMessageChange, messageModifier, false, false, null, TariffComposables.messageFieldLabel, null,
                        null, null, null, null, null, false, null, null, null, false, 0, 7, null, null, null, composer, 1573296,
                        805306368, 0, 7864248)
                    // Counts characters of the current message, so 120 characters give "120 /
                    // 4000". 4000 is only label text, and this branch does not cut or reject
                    // longer input.
                    val counter = (messageState.value as String).length.toString() + " / 4000"
                    val counterColor = AppColors.textSecondary
                    val counterSize = m0.c_2.L(11)
                    val end = Y.c_2.r
                    J.L0_2.b(counter, HorizontalAlignElement(end), counterColor, counterSize, null, null, null, 0L, null, null,
                        0L, 0, false, 0, 0, null, null, composer, 3456, 0, 131056)
                    // Single W() in this branch, closed here after the counter.
                    composer.p(true)
                }
                return result
            }
            // Tariffs failed to load: optional error text and a retry button
            else -> {
                val composer = composerObject as M.o_2
                if (((changed as Number).toInt() and 3) == 2 && composer.x()) {
                    composer.N()
                } else {
                    val columnModifier = androidx.compose.foundation.layout.b_2.e(modifierBase, 16)
                    val columnPolicy = w.q_2.a(w.j_2.c, Y.c_2.p, composer, 0)
                    val columnHash = composer.P
                    val columnLocals = composer.m()
                    val columnMaterialized = Y.a_2.d(composer, columnModifier)
                    val factory = u0.h.b
                    composer.W()
                    if (composer.O) {
                        composer.l(factory)
                    } else {
                        composer.g0()
                    }
                    M.b_2.m(u0.h.e, composer, columnPolicy)
                    M.b_2.m(u0.h.d, composer, columnLocals)
                    val setHash = u0.h.f
                    if (composer.O || composer.H() != columnHash) {
                        G.i_2.w(columnHash, composer, columnHash, setHash)
                    }
                    M.b_2.m(u0.h.c, composer, columnMaterialized)
                    J.L0_2.b("Не удалось загрузить тарифы",
                        null, AppColors.textPrimary, 0L, null, J0.k_2.h, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                        composer, 196998, 0, 131034)
                    composer.S(928794642)
                    // When error is null, both the 4-unit spacer and the error text are left out.
                    // The title and retry button are always shown.
                    val error = firstValue as String?
                    if (error != null) {
                        w.c_2.a(composer, androidx.compose.foundation.layout.c_2.c(modifierBase, 4))
                        J.L0_2.b(error, null, AppColors.textSecondary, m0.c_2.L(12), null, null, null, 0L, null, null, 0L, 0,
                            false, 0, 0, null, null, composer, 3456, 0, 131058)
                    }
                    composer.p(false)
                    // The 10-unit spacer is outside the null check, so the gap before the retry
                    // button exists with or without an error text.
                    w.c_2.a(composer, androidx.compose.foundation.layout.c_2.c(modifierBase, 10))
                    val border = m3.g_2.a(1, f0.p_2.b(0.6f, AppColors.accent))
                    val retryContent = ErrorComposables.retryButtonContent
                    J.x0_2.f(secondValue as () -> Unit, null, false, null, null, null, border, null, null, retryContent,
                        composer, 806879232, 446)
                    composer.p(true)
                }
                return result
            }
        }
    }
}
