/*
 * The composables for the signed-in pages live here, plus one date formatter; the object has no
 * fields, so data arrives as parameters and taps leave through callbacks or AccountViewModel
 * calls. HomeScreen builds its page from SupportButton, SessionInfoCard, CurrentTariffCard and
 * ErrorBanner, using the UI state, connection state and session stats it is given. TitledPage
 * draws topBar over scrolling content, while ReloadablePage has no outer scroll and adds an action
 * button. SupportScreen puts a ticket's messages in a LazyColumn on a ReloadablePage, and
 * OpenTicketScreen places that over the reply bar. The dialogs keep their typed text in remembered
 * state.
 */
package app.vpn.ui

import account.api.AccountDevice
import account.api.PhoneAuthChallenge
import account.api.SupportTicket
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.async.DispatchFunction
import app.controlplane.ConnectionState
import app.controlplane.VpnSessionState
import app.tariff.AccountDeleteContent
import app.tariff.InfoActionRow
import app.tariff.AccountViewModel
import app.tariff.AppTheme
import app.tariff.Badge
import app.tariff.ButtonContent
import app.tariff.ChannelBadgeBlock
import app.tariff.ComposableLambdas
import app.tariff.ConnectionStatsRow
import app.tariff.ConsumerUiState
import app.tariff.DeleteConfirmation
import app.tariff.DeviceLimitCard
import app.tariff.NavigateActionLambda
import app.tariff.ScreenContent
import app.tariff.SessionInfoContent
import app.tariff.TicketReplyBar
import app.tariff.TariffActionContent
import app.tariff.TariffSection
import app.tariff.UsageRefresher
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter

/**
 * The app's shared composables. Members are static so the restart lambdas in app.tariff call them
 * as VpnUiHelper.X(…, Composer, int).
 */
internal object VpnUiHelper {

    /** "dd.MM.yyyy"; a missing or unparsable date reads "начала следующего месяца". */
    @JvmStatic
    fun formatShortDate(value: String?): String =
        runCatching { OffsetDateTime.parse(value).format(DateTimeFormatter.ofPattern("dd.MM.yyyy")) }
            .getOrDefault("начала следующего месяца")

    /** Error card with a dismiss button; a null message draws nothing. */
    @JvmStatic
    @Composable
    fun ErrorBanner(message: String?, onDismiss: () -> Unit) {
        // Returning before the Surface means a null message takes no space at all, so callers can
        // pass a nullable error straight through.
        if (message == null) return
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(14.dp),
            color = AppTheme.errorColor.copy(alpha = 0.12f),
            border = BorderStroke(1.dp, AppTheme.errorColor.copy(alpha = 0.45f)),
        ) {
            Row(Modifier.padding(start = 14.dp, end = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                // The text takes the remaining width with weight 1f, so a long message wraps
                // beside the dismiss button instead of pushing it out.
                Text(message, Modifier.weight(1f).padding(vertical = 10.dp), color = AppTheme.errorColor, fontSize = 12.sp)
                // The card stays until the caller's message turns null; onDismiss is only
                // forwarded, and this composable clears nothing itself.
                TextButton(onClick = onDismiss) { Text("\u2715", color = AppTheme.mutedColor) }
            }
        }
    }

    /** A label over its value, e.g. the sign-in method over the e-mail. */
    @JvmStatic
    @Composable
    fun infoRow(label: String, value: String) {
        Column(Modifier.fillMaxWidth()) {
            Text(label, color = AppTheme.mutedColor, fontSize = 11.sp)
            Spacer(Modifier.height(2.dp))
            Text(value, color = AppTheme.primaryColor, fontSize = 14.sp)
        }
    }

    /** The Free traffic card; progress is used / quota, 0 when there is no quota. */
    @JvmStatic
    @Composable
    fun FreeTrafficCard(used: Long, quota: Long, resetsAt: String) {
        // A quota of 0 or less gives 0 and avoids dividing by zero; otherwise the ratio is
        // clamped, so 1500 used of a 1000 quota gives 1.5, shown as 1.0, and 400 used gives 0.4.
        val progress = if (quota <= 0L) 0f else (used.toFloat() / quota).coerceIn(0f, 1f)
        AppTheme.SectionCard(Modifier.fillMaxWidth()) {
            DeviceLimitCard(progress, used, quota, resetsAt)
        }
    }

    /** A tappable settings row: title, subtitle and a chevron. */
    @JvmStatic
    @Composable
    fun navigationRow(title: String, subtitle: String, onClick: () -> Unit) {
        // clickable comes before padding, so the whole padded row reacts to taps, not just the
        // text.
        Row(
            Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 17.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f)) {
                Text(title, color = AppTheme.primaryColor, fontSize = 15.sp, fontWeight = FontWeight.Medium)
                Spacer(Modifier.height(3.dp))
                Text(subtitle, color = AppTheme.mutedColor, fontSize = 12.sp)
            }
            Text("\u203a", color = AppTheme.mutedColor, fontSize = 20.sp)
        }
    }

    /** One account device in a card, with the revoke button for the other devices. */
    @JvmStatic
    @Composable
    fun deviceCard(device: AccountDevice, onRemove: () -> Unit) {
        // selected follows isCurrent, so only the device marked current is highlighted; the card
        // body comes from ScreenContent kind 2, invoked in place.
        AppTheme.SectionCard(Modifier.fillMaxWidth(), selected = device.isCurrent) {
            ScreenContent(2, device, onRemove)()
        }
    }

    /** "‹ Назад" and the page title. */
    @JvmStatic
    @Composable
    fun topBar(title: String, onBack: () -> Unit) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onBack) { ButtonContent.BACK_BUTTON() }
            Spacer(Modifier.size(4.dp))
            Text(title, color = AppTheme.primaryColor, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        }
    }

    /** A titled sub-page: a scrolling column with the top bar over the content. */
    @JvmStatic
    @Composable
    fun TitledPage(title: String, onBack: () -> Unit, content: @Composable () -> Unit) {
        // The inset paddings come before verticalScroll, so they stay fixed around the viewport.
        // The 20 dp padding comes after it and scrolls with the content.
        Column(
            Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding()
                .verticalScroll(rememberScrollState()).padding(20.dp)
        ) {
            topBar(title, onBack)
            Spacer(Modifier.height(16.dp))
            content()
        }
    }

    /** The label of the empty support list. */
    @JvmStatic
    @Composable
    fun EmptySupportLabel() {
        ComposableLambdas.contentScreen()
    }

    /** One support ticket: subject, last update and the unread count. */
    @JvmStatic
    @Composable
    fun TicketRow(ticket: SupportTicket, onOpen: () -> Unit) {
        // A ticket with any unread message is drawn as selected, and the whole card opens it
        // through onOpen.
        AppTheme.SectionCard(Modifier.fillMaxWidth(), selected = ticket.unreadByUser > 0, onClick = onOpen) {
            Row(Modifier.fillMaxWidth().padding(15.dp), verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(ticket.subject, color = AppTheme.primaryColor, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
                    Spacer(Modifier.height(3.dp))
                    // A missing or unparsable updatedAt shows formatShortDate's fallback phrase
                    // instead of a date.
                    Text(formatShortDate(ticket.updatedAt), color = AppTheme.mutedColor, fontSize = 11.sp)
                }
                if (ticket.unreadByUser > 0) {
                    // The badge caps at two characters: 3 unread shows 3, while 12 shows 9+.
                    Badge(if (ticket.unreadByUser > 9) "9+" else ticket.unreadByUser.toString(), AppTheme.errorColor)
                }
            }
        }
    }

    /** An open ticket: its messages and, while it is open, the reply box. */
    @JvmStatic
    @Composable
    fun OpenTicketScreen(ticket: SupportTicket, title: String, viewModel: AccountViewModel) {
        // Keyed by ticket.id, so opening another ticket starts from an empty draft, while
        // recompositions of the same ticket keep the typed text.
        val draft = remember(ticket.id) { mutableStateOf("") }
        Column(Modifier.fillMaxSize().navigationBarsPadding()) {
            // weight 1f gives the message area all the height the reply bar leaves, which keeps
            // the bar at the bottom.
            Box(Modifier.weight(1f)) {
                // Back clears the open ticket in the view model, and the page's action button
                // calls openSupport.
                SupportScreen(ticket, title, { viewModel.clearSupportTicket() }, { viewModel.openSupport() })
            }
            // The boolean is false only when status equals closed exactly; any other status, known
            // or not, passes true.
            TicketReplyBar(draft, ticket.status != "closed", viewModel)
        }
    }

    /** The messages of [ticket] under its title; [onReload] fetches the ticket again. */
    @JvmStatic
    @Composable
    fun SupportScreen(ticket: SupportTicket, title: String, onBack: () -> Unit, onReload: () -> Unit) {
        ReloadablePage(title, onBack, {
            // The messages are cast to List<*> only to test whether they are empty; an empty
            // ticket gets the shared empty label.
            if ((ticket.messages as List<*>).isEmpty()) {
                ComposableLambdas.contentScreen()
            }
            // remember(ticket) rebuilds the list content only when the ticket changes by equals. A
            // reloaded ticket with new messages gets a new DispatchFunction, while plain
            // recompositions reuse the old one.
            @Suppress("UNCHECKED_CAST")
            LazyColumn(Modifier.fillMaxSize(), content = remember(ticket) { DispatchFunction(3, ticket) as LazyListScope.() -> Unit })
        }, onReload)
    }

    /** A titled page with a text button beside the title; the content scrolls itself. */
    @JvmStatic
    @Composable
    fun ReloadablePage(title: String, onBack: () -> Unit, content: @Composable () -> Unit, onAction: () -> Unit) {
        // Unlike TitledPage there is no verticalScroll here, because the content scrolls itself. A
        // LazyColumn inside a vertical scroll would be measured with infinite height, which
        // Compose rejects.
        Column(Modifier.fillMaxSize().statusBarsPadding().padding(20.dp)) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                TextButton(onClick = onBack) { ButtonContent.BACK_BUTTON() }
                // The title takes the space between the two buttons and is cut to one line with an
                // ellipsis, so a long ticket subject cannot push the action button off screen.
                Text(title, Modifier.weight(1f), color = AppTheme.primaryColor, fontSize = 20.sp, fontWeight = FontWeight.Bold,
                    maxLines = 1, overflow = TextOverflow.Ellipsis)
                TextButton(onClick = onAction) { Text("Обновить", color = AppTheme.secondaryColor, fontSize = 13.sp) }
            }
            Spacer(Modifier.height(16.dp))
            content()
        }
    }

    /** The device-limit picker: the old device to replace, or cancel. */
    @JvmStatic
    @Composable
    fun DeviceLimitDialog(devices: List<AccountDevice>, onSelect: (AccountDevice) -> Unit, onDismiss: () -> Unit) {
        // confirmButton is left empty because picking a device goes through onSelect inside the
        // text; the only button dismisses.
        AlertDialog(
            onDismissRequest = onDismiss,
            confirmButton = {},
            dismissButton = { TextButton(onClick = onDismiss) { ButtonContent.CANCEL_BUTTON() } },
            title = ComposableLambdas.deviceLimit,
            text = { ScreenContent(1, devices, onSelect)() },
        )
    }

    /**
     * The account-deletion dialog. method "phone" deletes by a check call (request the call, then
     * confirm the code); any other method re-confirms the Google account.
     */
    @JvmStatic
    @Composable
    fun DeleteAccountDialog(
        method: String,
        challenge: PhoneAuthChallenge?,
        onDismiss: () -> Unit,
        onGoogleConfirm: () -> Unit,
        onRequestCall: (String) -> Unit,
        onConfirmCode: (String) -> Unit,
    ) {
        // Only the exact string phone picks the call flow; anything else, including an empty
        // method, shows the Google confirmation.
        val phoneFlow = method == "phone"
        // These values are remembered without keys, so they last while the dialog stays composed.
        // The confirm button and the text share the same holders, which is how typed input reaches
        // the confirm step.
        val code = remember { mutableStateOf("") }
        val word = remember { mutableStateOf("") }
        val phone = remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = onDismiss,
            confirmButton = {
                DeleteConfirmation(phoneFlow, challenge, onGoogleConfirm, onRequestCall, onConfirmCode, code, word, phone)
            },
            dismissButton = { TextButton(onClick = onDismiss) { ButtonContent.CANCEL_DIALOG_BUTTON() } },
            title = ComposableLambdas.deleteAccountPrompt,
            text = { AccountDeleteContent(phoneFlow, challenge, code, word, phone)() },
        )
    }

    /** "Текущая сессия": location, channels and the session timer, ticking while connected. */
    @JvmStatic
    @Composable
    fun SessionInfoCard(stats: VpnSessionState) {
        val since = stats.connectedSince
        // Counts whole seconds since connectedSince: a connection made 90500 ms ago gives 90. A
        // null since gives 0, and a time ahead of the clock is clamped to 0. Keying on since
        // restarts the count for each new connection.
        val seconds = remember(since) {
            mutableLongStateOf(if (since == null) 0L else ((System.currentTimeMillis() - since) / 1000L).coerceAtLeast(0L))
        }
        // Also keyed on since, so a new connection cancels the previous refresher and starts one
        // for the fresh counter.
        LaunchedEffect(since) { UsageRefresher(stats, seconds).refresh() }
        // Reading longValue during composition makes the card recompose whenever the counter
        // changes.
        val s = seconds.longValue
        // The timer splits s into hours, minutes and seconds, so 3725 gives 01:02:05. Hours do not
        // wrap, so 100 hours read 100:00:00.
        SessionInfoContent(
            since != null,
            stats.serverHost,
            stats.connectedChannels,
            stats.totalChannels,
            "%02d:%02d:%02d".format(s / 3600, s / 60 % 60, s % 60),
            Modifier,
        )
    }

    /** The support button: the "?" glyph with the unread count. */
    @JvmStatic
    @Composable
    fun SupportButton(unread: Int, onClick: () -> Unit, modifier: Modifier) {
        Surface(onClick = onClick, modifier = modifier, shape = CircleShape, color = AppTheme.secondaryColor) {
            ChannelBadgeBlock(unread)
        }
    }

    /** The current-tariff card; tapping it opens the tariffs. */
    @JvmStatic
    @Composable
    fun CurrentTariffCard(premium: Boolean, onClick: () -> Unit) {
        AppTheme.SectionCard(Modifier.fillMaxWidth(), selected = premium, onClick = onClick) {
            TariffSection(premium)
        }
    }

    /**
     * The home screen: settings and support buttons, the connect button, the session card with
     * speeds, the current tariff and the error.
     */
    @JvmStatic
    @Composable
    fun HomeScreen(state: ConsumerUiState, connection: ConnectionState, stats: VpnSessionState, viewModel: AccountViewModel) {
        // Without a session the home screen draws nothing at all.
        val session = state.session ?: return
        val active = connection.isActive()
        Column(
            Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding()
                .verticalScroll(rememberScrollState()).padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // Navigation callbacks are remembered per view model, so recompositions keep the
                // same instance; HomeScreen uses kind 1 for the menu, 2 for the tariff card and 3
                // for the support button.
                TextButton(onClick = remember(viewModel) { NavigateActionLambda(viewModel, 1) as () -> Unit }) {
                    Text("\u2630", color = AppTheme.primaryColor, fontSize = 20.sp)
                }
                Spacer(Modifier.weight(1f))
                // The badge total sums unreadByUser over every loaded ticket; an empty list gives
                // 0.
                SupportButton(state.tickets.sumOf { it.unreadByUser }, remember(viewModel) { NavigateActionLambda(viewModel, 3) as () -> Unit }, Modifier.size(40.dp))
            }
            // The connect button below stays enabled while busy only if the tunnel is active, so a
            // pending request never blocks disconnecting.
            Spacer(Modifier.height(40.dp))
            // Tapping disconnects an active tunnel and otherwise runs the connect checks.
            Surface(
                onClick = {
                    if (active) AccountViewModel.stopVpn(viewModel.getApplication()) else viewModel.connect()
                },
                modifier = Modifier.size(190.dp),
                enabled = !state.busy || active,
                shape = CircleShape,
                color = AppTheme.surfaceColor,
                border = BorderStroke(2.dp, Brush.linearGradient(listOf(AppTheme.violetColor, AppTheme.secondaryColor))),
            ) {
                // active comes from isActive while the other two flags each test a single state,
                // so the content can tell a live connection from a reconnect.
                TariffActionContent(
                    active,
                    connection == ConnectionState.CONNECTED,
                    connection == ConnectionState.RECONNECTING,
                    stats,
                )()
            }
            Spacer(Modifier.height(36.dp))
            AppTheme.SectionCard(Modifier.fillMaxWidth()) {
                SessionInfoCard(stats)
                ConnectionStatsRow(stats)
            }
            Spacer(Modifier.height(12.dp))
            // Only a tier equal to premium counts; any other tier, or an unknown one, is shown as
            // not premium.
            CurrentTariffCard(session.entitlementTier == "premium", remember(viewModel) { NavigateActionLambda(viewModel, 2) as () -> Unit })
            Spacer(Modifier.height(14.dp))
            // Placed last so the error sits under the tariff card; it draws nothing when
            // state.error is null.
            ErrorBanner(state.error, viewModel::clearError)
        }
    }

    // The name the restart lambda TitleDetailLambda calls InfoActionRow by; its changed flags follow
    // this parameter order (actionLabel before onClick), not InfoActionRow's.
    @JvmStatic @Composable fun DetailCard(badge: String, title: String, subtitle: String, actionLabel: String, onClick: () -> Unit) =
        InfoActionRow(badge, title, subtitle, onClick, actionLabel)
}
