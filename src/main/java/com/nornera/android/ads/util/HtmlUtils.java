/*
 * Detects whether ad markup is a full HTML document or references particular script files, and
 * wraps bare fragments in a minimal transparent document. The two script patterns are built once
 * in the static block, then compiled on each call and matched case-insensitively.
 */
package com.nornera.android.ads.util;

import android.support.annotation.NonNull;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlUtils
{
    private static final String MRAID_SCRIPT_PATTERN;
    private static final String RESOURCES_VALIDATOR_SCRIPT_PATTERN;

    static
    {
        StringBuilder sb = new StringBuilder();
        // Matches a script tag whose src attribute is exactly mraid.js in single or double quotes;
        // the backreference must repeat the captured quote, so a path such as /js/mraid.js does
        // not match.
        sb.append("<script\\s+[^>]*\\bsrc\\s*=\\s*([\"'])");
        // Quoting makes the dot literal, so a name like mraidXjs is not accepted.
        sb.append(Pattern.quote("mraid.js"));
        sb.append("\\1[^>]*>\\s*</script>\\n*");
        MRAID_SCRIPT_PATTERN = sb.toString();

        // The builder is reused, so resetting its length is required or the second pattern would
        // begin with the first.
        sb.setLength(0);
        sb.append("<script\\s+[^>]*\\bsrc\\s*=\\s*([\"'])");
        sb.append(Pattern.quote("resourcesValidator.js"));
        sb.append("\\1[^>]*>\\s*</script>\\n*");

        RESOURCES_VALIDATOR_SCRIPT_PATTERN = sb.toString();
    }

    public static boolean isHtmlDocument(@NonNull String html)
    {
        // Any opening tag that starts with <html anywhere in the text counts, for example <HTML
        // lang="en">; a doctype alone does not.
        final String HTML_TAG_PATTERN = "<html[^>]*>";
        Pattern pattern = Pattern.compile(HTML_TAG_PATTERN, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(html);
        return matcher.find();
    }

    public static boolean containsMraidScript(String html)
    {
        if (html == null)
        {
            return false;
        }

        Pattern pattern = Pattern.compile(MRAID_SCRIPT_PATTERN, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(html);
        return matcher.find();
    }

    public static boolean containsResourcesValidatorScript(String html)
    {
        if (html == null)
        {
            return false;
        }

        Pattern pattern = Pattern.compile(RESOURCES_VALIDATOR_SCRIPT_PATTERN, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(html);
        return matcher.find();
    }

    public static String wrapWithHtmlDocument(@NonNull String html)
    {
        // Example: "<img src='a.png'>" becomes a doctype, a transparent non-scrolling html and
        // body with zero margins, a device-width non-scalable viewport, and the img inside the
        // body; input that already has an html tag comes back unchanged.
        if (!isHtmlDocument(html))
        {
            StringBuilder stringBuilder = new StringBuilder();

            stringBuilder.append("<!DOCTYPE html>");
            stringBuilder.append("<html style=\"");
            stringBuilder.append("background-color:transparent;");
            stringBuilder.append("margin:0;padding:0;border:0;overflow:hidden;");
            stringBuilder.append("\">");
            stringBuilder.append("<head>");
            stringBuilder.append("<meta name=\"viewport\" content=\"width=device-width,height=device-height,user-scalable=no,initial-scale=1\">");
            stringBuilder.append("</head>");
            stringBuilder.append("<body ");
            stringBuilder.append("frameborder=\"0\" marginheight=\"0\" marginwidth=\"0\" scrolling=\"no\" ");
            stringBuilder.append("style=\"");
            stringBuilder.append("background-color:transparent;");
            stringBuilder.append("margin:0;padding:0;border:0;overflow:hidden;");
            stringBuilder.append("\">");
            stringBuilder.append(html);
            stringBuilder.append("</body>");
            stringBuilder.append("</html>");

            html = stringBuilder.toString();
        }

        return html;
    }
}
