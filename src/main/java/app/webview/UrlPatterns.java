package app.webview;

import java.util.regex.Pattern;

/** Patterns for the page links that CookbookWebViewClient handles. */
public final class UrlPatterns {
    /** Splits ".../openurlexternally/<target>" so that element 1 is the target to open outside the app. */
    public static final Pattern EXTERNAL_URL_PATTERN = Pattern.compile("/openurlexternally/", Pattern.LITERAL);

    private UrlPatterns() {
    }
}
