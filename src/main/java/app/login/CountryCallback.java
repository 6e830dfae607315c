/*
 * Receives the country-list result and, if it is non-null, fills in the owning MobileFragment's
 * country name, dialing zone and "+zone" label from that Country.
 */
package app.login;

import util.text.IntentUtils;
import app.data.Country;
import d.c.a.http.AuthFailedObserver;

import java.util.Locale;

public class CountryCallback extends AuthFailedObserver {
    public final MobileFragment owner;

    public CountryCallback(MobileFragment mobileFragment) {
        this.owner = mobileFragment;
    }

    @Override
    public void onResult(int i, Object obj) {
        Country countryInfo = (Country) obj;
        if (countryInfo != null) {
            // Chinese-language devices get nameCN. Any other default locale gets nameEN.
            if ("zh".equalsIgnoreCase(Locale.getDefault().getLanguage())) {
                this.owner.countryLabel.setText(countryInfo.nameCN);
            } else {
                this.owner.countryLabel.setText(countryInfo.nameEN);
            }
            MobileFragment mobileFragment = this.owner;
            // phoneZone is set before the label is built, because the label reads it; for example,
            // zone 86 shows "+86".
            mobileFragment.phoneZone = countryInfo.phoneZone;
            mobileFragment.zoneLabel.setText(IntentUtils.startBuilder("+").append(this.owner.phoneZone).toString());
        }
    }
}
