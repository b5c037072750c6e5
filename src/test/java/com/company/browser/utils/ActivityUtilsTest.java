package com.company.browser.utils;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ActivityUtilsTest {

    /** What the search box holds: a URL loads as it is, a domain with http://, words searched. */
    private static String decide(Context context, String text) {
        if (ActivityUtils.isUrl(text)) {
            return text;
        }
        if (ActivityUtils.isAddress(text) && ThemeHelper.isDomain(text)) {
            return "http://" + text;
        }
        return ThemeHelper.getSearchUrl(context, text);
    }

    @Test
    public void urlDomainOrWords() {
        Context c = RuntimeEnvironment.getApplication();
        ThemeHelper.init(c);
        assertEquals("http://localhost:8080/a", decide(c, "http://localhost:8080/a"));
        assertEquals("https://Example.com", decide(c, "https://Example.com"));
        assertEquals("http://example.com", decide(c, "example.com"));
        assertEquals("http://www.Example.COM:8080/a?b=1", decide(c, "www.Example.COM:8080/a?b=1"));
        assertEquals("https://www.google.com/search?q=hello%20world", decide(c, "hello world"));
        assertEquals("https://www.google.com/search?q=example", decide(c, "example"));
        assertEquals("https://www.google.com/search?q=index.html", decide(c, "index.html"));
        assertEquals("https://www.google.com/search?q=a%26b%3Dc%2B%2B", decide(c, "a&b=c++"));
        assertEquals("https://www.google.com/search?q=example.com%20is", decide(c, "example.com is"));

        RuntimeEnvironment.setQualifiers("zh");
        ThemeHelper.init(c);
        assertEquals("https://www.baidu.com/s?wd=hello%20world", decide(c, "hello world"));
        RuntimeEnvironment.setQualifiers("en");
        ThemeHelper.init(c);
    }
}
