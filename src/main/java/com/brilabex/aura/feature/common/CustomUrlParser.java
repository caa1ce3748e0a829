/*
 * Turns an incoming Android Intent into one internal command string on the app's own URL scheme,
 * or null when there is nothing to route. process() checks extras first. The token extra returns
 * an auth callback URI at once, while the other extras only trigger actions and then fall through.
 * When the Intent has an action, shared plain text becomes a search command, and otherwise the
 * data URI goes to _processUri, which picks a helper by scheme. The helpers share parsePosition,
 * which reads "lat,lon" text so that coordinate commands can be built as lon|lat|mode.
 */
package com.brilabex.aura.feature.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.brilabex.aura.BrilabexMain;
import com.brilabex.aura.feature.system.DropBoxLogin;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomUrlParser {

    private static final String URL_SCHEME_BRILABEX = "com.brilabex.aura";
    /**
     * Each command prefix ends in "|", so whatever is appended becomes the first pipe-separated
     * argument.
     */
    private static final String URL_SCHEME_CONTACT = "com.brilabex.aura://contact|";
    private static final String URL_SCHEME_SEARCH = "com.brilabex.aura://search|";
    private static final String URL_SCHEME_ADDRESS = "com.brilabex.aura://address|";
    private static final String URL_SCHEME_COORDINATE = "com.brilabex.aura://coordinate|";

    /**
     * Extra keys read by process(); the first three are combined into the auth callback URI.
     */
    private static final String EXTRA_ACCESS_TOKEN = "ACCESS_TOKEN";
    private static final String EXTRA_ACCESS_SECRET = "ACCESS_SECRET";
    private static final String EXTRA_UID = "UID";
    private static final String EXTRA_MY_BRILABEX = "MY_BRILABEX";
    private static final String EXTRA_MY_BRILABEX_DETAIL = "MY_BRILABEX_DETAIL";
    private static final String EXTRA_OPEN_URL = "OPEN_URL";
    private static final String EXTRA_ONLINE_TEASER = "ONLINE_TEASER";

    private Intent mIntent;
    private String mPackageName;
    private Context mContext;

    /**
     * context must be non-null because its package name is read here; that name is later accepted
     * in place of the app scheme.
     */
    CustomUrlParser(@NonNull Intent intent, Context context) {
        mIntent = intent;
        mPackageName = context.getPackageName();
        mContext = context;
    }

    /**
     * Extras are checked in a fixed order and only the token extra returns early. The two
     * MY_BRILABEX extras and OPEN_URL act and then continue, so one Intent can trigger them and
     * still yield a command from its action and data.
     */
    public String process() {
        if (mIntent == null)
            return null;

        // process dropbox auth
        if (mIntent.hasExtra(EXTRA_ACCESS_TOKEN)) {
            String accessToken = mIntent.getStringExtra(EXTRA_ACCESS_TOKEN);
            String accessSecret = mIntent.getStringExtra(EXTRA_ACCESS_SECRET);
            String uid = mIntent.getStringExtra(EXTRA_UID);
            // With secret "s", token "t" and uid "u" this gives
            // "db-<key>://?oauth_token_secret=s&oauth_token=t&uid=u"; a missing extra is
            // concatenated as the text "null".
            return "db-" + DropBoxLogin.mStrAppKey + "://?oauth_token_secret=" +
                    accessSecret + "&oauth_token=" + accessToken + "&uid=" + uid;
        }
        if (mIntent.hasExtra(EXTRA_MY_BRILABEX)) {
            String uri = mIntent.getStringExtra(EXTRA_MY_BRILABEX);
            BrilabexMain.getInstance().OpenMyBrilabex(uri,0);
        }
        // Tags the data URI with its origin: "||push" for a promo notification event type,
        // "||online html" when the ONLINE_TEASER extra is present, and "||offline html" otherwise.
        if (mIntent.getDataString() != null &&
                mIntent.getDataString().endsWith("://mysygic")) {
            String typeOfNotification = mIntent.getStringExtra("notification.event_type");
            String uri = mIntent.getDataString();
            if (typeOfNotification != null && typeOfNotification.equals("Promo_notification")) {
                uri += "||push";
            } else if (mIntent.hasExtra(EXTRA_ONLINE_TEASER)) {
                uri += "||online html";
            } else {
                uri += "||offline html";
            }
            // Replacing the data here is what lets getData() further down hand the tagged URI to
            // _processUri.
            mIntent.setData(Uri.parse(uri));
        }
        if (mIntent.hasExtra(EXTRA_MY_BRILABEX_DETAIL)) {
            String uri = mIntent.getStringExtra(EXTRA_MY_BRILABEX_DETAIL);
            BrilabexMain.getInstance().OpenMyBrilabex(uri,1);
        }
        if (mIntent.hasExtra(EXTRA_OPEN_URL)) {
            String url = mIntent.getStringExtra(EXTRA_OPEN_URL);
            BrilabexMain.getFeature().getSystemFeature()
                    .browserOpenUri(url, null);
        }
        
        String action = mIntent.getAction();
        String type = mIntent.getType();

        // Without an action the data URI is never examined, even when it is set.
        if (action != null) {
            if (Intent.ACTION_SEND.equals(action)) {
                if ("text/plain".equals(type)) {
                    String text = mIntent.getStringExtra(Intent.EXTRA_TEXT);
                    if (!TextUtils.isEmpty(text)) {
                        return URL_SCHEME_SEARCH + text;
                    }
                }
            }
            if (mIntent != null && mIntent.getData() != null) {
                return _processUri(mIntent.getData());
            }
        }

        return null;
    }

    /**
     * For the app scheme or package name, the result is rebuilt from the authority alone, so path
     * and query are dropped, and null is returned when _processBrilabex has already handled the
     * command. For other schemes the full data string is kept. Either way it is URL-decoded before
     * the scheme-specific rewrite.
     */
    private String _processUri(Uri uri) {
        String intentUri = null;
        String scheme = uri.getScheme();
        if (scheme == null) {
            return null;
        }

        String authority = uri.getAuthority();
        if (scheme.equals(URL_SCHEME_BRILABEX) || scheme.equals(mPackageName)) {
            intentUri = URL_SCHEME_BRILABEX + "://" + authority;
            if (_processBrilabex(uri))
                return null;
        } else {
            intentUri = mIntent.getDataString();
        }

        intentUri = decodeURL(intentUri);

        if (scheme.equals("content")) {
            intentUri = intentUri.replaceFirst("content://com.android.contacts/data/", URL_SCHEME_CONTACT);

        } else if (scheme.equals("http") || scheme.equals("https")) {
            if (authority != null && (authority.equals(URL_SCHEME_BRILABEX) ||
                    authority.equals(mPackageName))) {
                intentUri = intentUri.replaceFirst(scheme + "://" + authority + "/", URL_SCHEME_BRILABEX + "://");
            } else if (authority != null && (authority.startsWith("maps.google") ||
                    authority.startsWith("www.google"))) {
                // When the helper finds nothing, the decoded web URL itself is returned.
                String maybeIntentUrl = _processGoogleMaps(uri);
                if (maybeIntentUrl != null)
                    intentUri = maybeIntentUrl;
            }
        } else if (scheme.equals("geo") || scheme.equals("geo_test")) {
            intentUri = _processGeo(uri, intentUri);
        } else if (scheme.equals("google.navigation") || scheme.equals("google.navigation_test")){
            intentUri = _processGoogleNavigation(uri);
        }

        return intentUri;
    }

    /**
     * Returns true only when the command was carried out here, which makes _processUri return
     * null. "locationLog|name|3" plays the log with 3, and "locationLog|name" with 1. A bare
     * "locationLog" breaks out and returns false, so it is still returned as a command.
     */
    private boolean _processBrilabex(Uri uri) {
        String stringUri = uri.toString();
        if (stringUri.equals(URL_SCHEME_BRILABEX + "://"))
            return false;

        // Everything after "://" is split on "|", including any query text.
        String[] parts = stringUri.substring(stringUri.indexOf("://") + 3).split("\\|");
        if (parts.length > 0) {
            switch (parts[0]) {
                case "locationLog":
                    if (parts.length >= 3) {
                        BrilabexMain.getFeature().getGpsFeature().
                                playLocationProviderLog(parts[1], Integer.valueOf(parts[2]));
                        return true;
                    } else if (parts.length == 2) {
                        BrilabexMain.getFeature().getGpsFeature()
                                .playLocationProviderLog(parts[1], 1);
                        return true;
                    }
                    break;
                case "ecoDrivingTest":
                    final Intent msg = new Intent("com.brilabex.intent.action.ECO_DRIVING");
                    msg.putExtra("driveRange", 20);
                    mContext.sendBroadcast(msg);
                    return true;
            }
        }

        return false;
    }

    /**
     * A second path segment of "search" or "dir" reads the query or destination parameter. If that
     * parameter is missing, null is returned without trying the address parser.
     */
    private String _processGoogleMaps(Uri uri) {
        List<String> pathSegments = uri.getPathSegments();
        if (pathSegments != null && pathSegments.size() >= 2) {
            String second = pathSegments.get(1);
            if (second.equals("search")) {
                String query = uri.getQueryParameter("query");
                return query != null ? URL_SCHEME_SEARCH + query : null;
            } else if (second.equals("dir")) {
                String destiny = uri.getQueryParameter("destination");
                return destiny != null ? URL_SCHEME_SEARCH + destiny : null;
            }
        }

        return _processGoogleMapsAddress(uri);
    }

    /**
     * daddr wins over the hnear and q parameters. "48.1,17.1" gives "coordinate|17.1|48.1|drive",
     * or walk when dirflg is "w"; non-numeric text becomes a search.
     */
    private String _processGoogleMapsAddress(Uri uri) {
        String daddr = uri.getQueryParameter("daddr");
        String dirflg = uri.getQueryParameter("dirflg");
        Uri intentUri = mIntent.getData();

        if (daddr != null) {
            if (daddr.contains("+to:")) {
                // Only the part before "+to:" is kept, so "A+to:B" routes to A alone.
                daddr = daddr.substring(0, daddr.indexOf("+to:"));
            }

            SimplePosition position = parsePosition(daddr);

            if (position != null) {
                String transportMode = "drive";
                if (dirflg != null && dirflg.equals("w")) {
                    transportMode = "walk";
                }

                return URL_SCHEME_COORDINATE + position.lon + "|" + position.lat + "|" + transportMode;
            } else {
                return URL_SCHEME_SEARCH + daddr;
            }
        } else if (intentUri != null) {
            // When a colon comes before the first comma, everything up to that comma is dropped:
            // "id:5,Main St" becomes "Main St". With no comma, indexOf returns -1 and the value is
            // left unchanged.
            String hnear = intentUri.getQueryParameter("hnear");
            if (hnear != null && hnear.contains(":") && hnear.indexOf(':') < hnear.indexOf(',')) {
                hnear = hnear.substring(hnear.indexOf(',') + 1);
            }
            if (hnear == null || hnear.equals("")) {
                hnear = mIntent.getData().getQueryParameter("q");
            }

            if (hnear != null && !hnear.equals("")) {
                String addrIntentUri = "";
                hnear = hnear.replace("+", " ");
                hnear = hnear.replace(",", " ");
                // The address command carries the text as its first field, four blank fields, and
                // "show": q "Main St,Vienna" gives "address|Main St Vienna| | | | |show".
                addrIntentUri += hnear + "| | | | |";
                addrIntentUri += "show";
                return URL_SCHEME_ADDRESS + addrIntentUri;
            }
        }

        return null;
    }

    /**
     * For a "q=" query, any text from "?" on is cut, then any "(label)", and a valid position
     * gives "coordinate|151.0038335|-33.8048159|show" for the example. Otherwise a search is made
     * with everything after "q=", label included.
     */
    private String _processGeo(Uri uri, String uriStr) {
        // example: geo:0,0?q=-33.8048159,151.0038335(Boat+Shed+at+Breakfast+Point)
        String query = uri.getQuery();
        String resultUri;
        if (!TextUtils.isEmpty(query) && query.startsWith("q=")) {
            int posDelimiter = query.indexOf('?');
            if (posDelimiter > 0) {
                query = query.substring(0, posDelimiter);
            }
            String splittedQuery = query.substring(2);
            posDelimiter = splittedQuery.indexOf('(');
            // The check is > 0, so a "(" at the very start is not cut off.
            if (posDelimiter > 0) {
                splittedQuery = splittedQuery.substring(0, posDelimiter);
            }
            SimplePosition position = parsePosition(splittedQuery);

            if (position != null) {
                resultUri = URL_SCHEME_COORDINATE + position.lon + "|" + position.lat + "|" + "show";
            } else {
                resultUri = URL_SCHEME_SEARCH + query.substring(2);
            }
        } else {
            resultUri = uriStr;
            if (uriStr != null) {
                String lower = uriStr.toLowerCase();
                if (lower.startsWith("geo://")) uriStr = uriStr.substring("geo://".length());
                else if (lower.startsWith("geo:")) uriStr = uriStr.substring("geo:".length());
                else if (lower.startsWith("geo_test://")) uriStr = uriStr.substring("geo_test://".length());
                else if (lower.startsWith("geo_test:")) uriStr = uriStr.substring("geo_test:".length());

                resultUri = uriStr;
                // Two or more comma parts are read as lat then lon and swapped: "geo:48.1,17.1"
                // gives "coordinate|17.1|48.1|show". Fewer parts return the text with its prefix
                // removed.
                String[] parts = uriStr.split(",");
                if (parts.length >= 2) {
                    resultUri = URL_SCHEME_COORDINATE + parts[1].trim() + "|" +
                    parts[0].trim() + "|" + "show";
                }
            }
        }
        if (resultUri != null) {
            // Line breaks become spaces on every path, so the command stays a single line.
            resultUri = resultUri.replaceAll("\\r|\\n", " ");
        }
        return resultUri;
    }

    /**
     * The whole URI is decoded before splitting, so encoded "&" or "=" inside values also become
     * separators. ll is tried before q, and mode "w" in any case selects walk.
     * "google.navigation:q=Vienna" gives "search|Vienna".
     */
    private String _processGoogleNavigation(Uri uri) {
        String str = decodeURL(uri.toString());

        String prefix = null;
        if (str.startsWith("google.navigation:")) prefix = "google.navigation:";
        else if (str.startsWith("google.navigation_test:")) prefix = "google.navigation_test:";
        if (prefix != null) {
            str = str.substring(prefix.length());

            Map<String, String> params = getUriParams(str);
            String mode = "drive";
            if (params.containsKey("mode") && params.get("mode").compareToIgnoreCase("w") == 0)
                mode = "walk";

            if (params.containsKey("ll")) {
                SimplePosition position = parsePosition(params.get("ll"));
                if (position != null)
                    return URL_SCHEME_COORDINATE + position.lon + "|" + position.lat + "|" + mode;
            }
            if (params.containsKey("q")) {
                String q = params.get("q");
                SimplePosition position = parsePosition(q);
                if (position != null)
                    return URL_SCHEME_COORDINATE + position.lon + "|" + position.lat + "|" + mode;
                else
                    return URL_SCHEME_SEARCH + q;
            }
        }
        return null;
    }

    /**
     * Pairs without exactly one "=" are skipped, and for a repeated key the later value wins.
     */
    private Map<String, String> getUriParams(String str) {
        Map<String, String> params = new HashMap<>();

        String[] parts = str.split("\\&");
        for (String part : parts) {
            String[] keyValue = part.split("=");
            if (keyValue.length == 2)
                params.put(keyValue[0], keyValue[1]);
        }

        return params;
    }

    /**
     * Null or empty input is returned as is, and so is any string the decoder rejects, such as a
     * malformed "%" escape. URLDecoder also turns "+" into a space.
     */
    private String decodeURL(String str) {
        if (!TextUtils.isEmpty(str)) {
            try {
                str = URLDecoder.decode(str, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return str;
    }

    /**
     * Needs exactly two comma parts that both parse as doubles. The trimmed original text is kept,
     * not the parsed numbers, and the arguments are passed in lon-then-lat order.
     */
    private SimplePosition parsePosition(String positionString) {
        String[] parts = positionString.split(",");
        if (parts.length == 2) {
            try {
                String lat = parts[0].trim();
                String lon = parts[1].trim();

                // validate both values are numbers
                Double.parseDouble(lat);
                Double.parseDouble(lon);

                return new SimplePosition(lon, lat);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Holds both coordinates as the text taken from the input.
     */
    private class SimplePosition {
        String lon, lat;

        public SimplePosition(String lon, String lat) {
            this.lon = lon;
            this.lat = lat;
        }
    }
}
