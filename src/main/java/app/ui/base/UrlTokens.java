package app.ui.base;

import java.util.Locale;

public interface UrlTokens
{
	// Token derived from the time the class is loaded
	String urlToken = String.format(Locale.ROOT, "url_%x", System.currentTimeMillis());
}
