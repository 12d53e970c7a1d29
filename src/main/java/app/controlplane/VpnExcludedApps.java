/*
 * Holds a fixed set of Android package names in a single static field, built once when the class
 * is loaded. The class is abstract and has no instance members, so it only serves as a holder for
 * the set.
 */
package app.controlplane;

import kotlin.collections.ArraysKt;

import java.util.Set;

public abstract class VpnExcludedApps {
	/**
	 * Membership is tested by exact string equality, so a package is matched only by its full
	 * name, with no prefix or pattern matching.
	 */
	public static final Set<String> excludedPackages;

	static {
		// toSet keeps the array's iteration order and drops repeated strings, so a duplicate entry
		// added here changes nothing.
		excludedPackages = ArraysKt.toSet(new String[]{"ru.rostel", "ru.gosuslugi.auto", "ru.gosuslugi.culture", "ru.gosuslugi.school", "ru.gosuslugi.pos", "ru.mintsifry.ruid", "ru.goskey", "com.gnivts.selfemployed", "ru.nalog.android", "ru.nalog.fl", "ru.fssp.fsspapp", "ru.mos.mosapp", "ru.mos.transport", "ru.spb.iac.ourspb", "ru.sberbankmobile", "ru.alfabank.mobile.android", "ru.alfabank.oavdo.amc", "com.idamob.tinkoff.android", "ru.vtb24.mobilebanking.android", "ru.gazprombank.android.mobilebank.app", "ru.raiffeisennews", "ru.rosbank.android", "com.openbank", "ru.mkb.mobile", "ru.sovcombank.halva", "ru.uralsib.mobile", "ru.homecredit.mycredit", "ru.rshb.dbo", "ru.psbank.mobile", "ru.pochtabank.android", "ru.nspk.mirpay", "ru.yoo.money", "ru.sbp.app", "ru.mts.mymts", "ru.megafon.mlk", "ru.beeline.services", "ru.tele2.mytele2", "ru.yota.android", "com.dartit.RTcabinet", "ru.tinkoff.mobile", "ru.ozon.app.android", "com.wildberries.ru", "com.avito.android", "ru.beru.android", "ru.leroymerlin.mobile", "ru.detmir", "ru.mvideo", "ru.eldorado.mobile", "ru.dns.shop.android", "ru.fixprice.app", "ru.lenta.lentochka", "com.apegroup.mcdonaldsrussia", "com.deliveryclub", "ru.foodfox.client", "ru.samokat.android", "ru.vkusvill", "ru.perekrestok.app", "ru.pyaterochka.app", "ru.magnit.app", "ru.dodopizza.app", "ru.yandex.taxi", "ru.yandex.yandexmaps", "ru.yandex.metro", "ru.yandex.transport", "ru.citymobil", "ru.mosgorpass", "by.advasoft.android.troika.app", "ru.whoosh.bike", "com.karusel.citymobil", "com.vkontakte.android", "ru.ok.android", "ru.mail.mailapp", "ru.yandex.mail", "ru.yandex.music", "ru.yandex.translate", "ru.kinopoisk", "ru.rutube.app", "ru.ivi.client", "ru.more.play", "ru.kion", "ru.amediateka", "ru.betboom.android", "com.yandex.bluecollars", "com.yandex.internetometer"});
	}
}
