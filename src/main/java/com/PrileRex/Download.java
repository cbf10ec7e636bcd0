/*
 * Turns a link shared from one of several Android apps into a direct media URL, then downloads
 * that URL into the app's cache directory. getDirectLink picks a per-site private parser by the
 * sharing app's package name. Each parser fetches one or two pages or JSON documents over
 * HttpURLConnection, reads the whole body into memory, and cuts the media URL out with regular
 * expressions, fixed character offsets or org.json lookups. Parsers report failure by returning a
 * message string instead of throwing, and none of those messages contains "http", so passing one
 * to downloadfromurl yields its "parse error" result. downloadfromurl needs the constructor's
 * Activity for the cache directory and returns a three-element array rather than throwing.
 */
package com.PrileRex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class Download{

    /**
     * Used only for getCacheDir in downloadfromurl, and held for the object's lifetime.
     */
    private Activity currentActivity;

    public Download(Activity activity, String type, String path){
        this.currentActivity = activity;

    }

    /**
     * Dispatches on the package name of the app the link was shared from. The result is either a
     * URL or a parser's message string, with "Source Error" for an unknown package, and it is
     * returned unchecked, so callers must inspect it.
     */
    public String getDirectLink(String source, String url){
        String directLink;

        switch (source){
            case "com.vkontakte.android":
                directLink = vkontakte(url);
                break;

            case "com.instagram.android":
                directLink = instagram(url);
                break;

            case "com.facebook.katana":
                directLink = facebook(url);
                break;

            case "com.pinterest":
                directLink = pinterest(url);
                break;

            case "com.reddit.frontpage":
                directLink = reddit(url);
                break;

            case "com.linkedin.android":
                directLink = linkedin(url);
                break;

            case "ru.ok.android":
                directLink = odnoklassniki(url);
                break;

            case "com.zhiliaoapp.musically":
                directLink = tiktok(url);
                break;

            case "com.tumblr":
                directLink = tumblr(url);
                break;

            case "com.vimeo.android.videoapp":
                directLink = vimeo(url);
                break;

            case "tv.twitch.android.app":
                directLink = twitch(url);
                break;

            default:
                directLink = "Source Error";
                break;
        }

        return directLink;
    }

    /**
     * Downloads a direct media URL into the cache directory and returns {local path, content type,
     * error}, with an empty error on success. Video content is streamed straight to disk; anything
     * else is decoded as a bitmap and saved again as PNG.
     */
    public String[] downloadfromurl(String page){
        try{
            // indexOf matches "http" anywhere in the string, not only at the start. A string
            // without it, such as any parser's error message, is rejected before a connection is
            // made.
            if (page.indexOf("http") == -1){

                return new String[]{"", "", "parse error"};

            } else {

                URL url = new URL(page);
                String path;
                System.out.println(page);

                URLConnection connection = url.openConnection();

                HttpURLConnection httpConnection = (HttpURLConnection) connection;

                // Links under the m.facebook.com video_redirect path get a Chrome desktop
                // User-Agent; every other link gets a Firefox one.
                if (page.indexOf("https://m.facebook.com/video_redirect/") != -1 ){
                    httpConnection.addRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/81.0.4044.138 Safari/537.36");
                    httpConnection.addRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/81.0.4044.138 Safari/537.36");
                }else httpConnection.addRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:75.0) Gecko/20100101 Firefox/75.0");

                // Lets the connection follow redirects, so the body read below comes from the end
                // of any redirect chain HttpURLConnection follows.
                httpConnection.setInstanceFollowRedirects(true);
                httpConnection.setDoInput(true);
                httpConnection.connect();

                File outputDir = currentActivity.getCacheDir();
                long freeSpace = outputDir.getFreeSpace();

                // getContentLength returns -1 when no length is sent or when it exceeds int range,
                // and then this check passes. Otherwise a body larger than the cache volume's free
                // space is refused before reading.
                if (freeSpace < httpConnection.getContentLength()){
                    return new String[]{"","lack of space","download error"};
                }
                System.out.println(httpConnection.getResponseCode());

                // getContentType can be null when no header is sent; equals then throws, and the
                // catch below returns download error.
                String datasourceType = httpConnection.getContentType();
                System.out.println(datasourceType);
                // Only these two exact strings are streamed as video. A type with parameters, such
                // as a charset suffix, or any other type falls to the image branch.
                if (datasourceType.equals("video/mp4") || datasourceType.equals("binary/octet-stream")) {
                    BufferedInputStream input = new BufferedInputStream(httpConnection.getInputStream());
                    // The name is fixed, so each video download overwrites the previous one.
                    // Downloads/tempvideo must already exist, because FileOutputStream does not
                    // create parent directories.
                    File downloadfile = new File(currentActivity.getCacheDir() + "/Downloads/tempvideo/" + "video2");

                    FileOutputStream output = new FileOutputStream(downloadfile);

                    byte[] buffer = new byte[4096];

                    int length = 0;

                    // Each chunk is written straight to the file. Both streams are closed even
                    // when a read or a write fails.
                    try {
                        while ((length = input.read(buffer, 0, 4096)) > -1) {

                            output.write(buffer, 0, length);

                        }
                    } finally {
                        output.close();
                        input.close();
                    }

                    path = downloadfile.toString();

                } else {
                    // decodeStream returns null for data it cannot decode; compress below then
                    // throws, and the catch turns that into download error.
                    Bitmap image = BitmapFactory.decodeStream(httpConnection.getInputStream());
                    // Also fixed: each image overwrites image1 in Downloads/tempimage, which must
                    // already exist.
                    File downloadfile = new File(currentActivity.getCacheDir() + "/Downloads/tempimage/" + "image1");

                    FileOutputStream output = new FileOutputStream(downloadfile);

                    // The image is re-encoded as PNG whatever its source format; the quality value
                    // has no effect for PNG. The file is closed even when compress() fails.
                    try {
                        image.compress(Bitmap.CompressFormat.PNG, 100, output);
                    } finally {
                        output.close();
                    }

                    path = downloadfile.toString();

                }

                // Callers can tell success by the empty third element.
                return new String[]{path, datasourceType, ""};

            }
        }
        catch (Exception ex){
            // Any failure maps to the same result with no path. This includes a malformed URL, a
            // connection that fails the HttpURLConnection cast, I/O errors and missing
            // directories.
            ex.printStackTrace();
            return new String[]{"", "", "download error"};
        }
    }

    /**
     * Asks for the post's JSON form and reads graphql.shortcode_media: video_url for a GraphVideo,
     * the third display_resources src for a GraphImage. Any other type, or any failure, returns
     * "Parse Error".
     */
    private String instagram(String url){
        String videoUrl = "Parse Error";

        try{
            String id;

            if (url.indexOf("/tv/") != -1){
                id = url.substring(29, url.indexOf("/", 29));
            }else {
                id = url.substring(28, url.indexOf("/", 28));
            }

            // Both link forms are queried through the /p/ path with __a=1, and the response is
            // parsed as JSON below.
            URL u = new URL("https://www.instagram.com/p/" + id + "/?__a=1");
            URLConnection urlConnect = u.openConnection();

            HttpURLConnection httpUrlConnect = (HttpURLConnection) urlConnect;

            httpUrlConnect.addRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/81.0.4044.129 Safari/537.36");

            httpUrlConnect.connect();

            BufferedInputStream input = new BufferedInputStream(httpUrlConnect.getInputStream());

            byte[] outputBytes = new byte[0];
            byte[] buffer = new byte[4096];

            int length = 0;

            // Reads the whole body into memory. Each chunk of up to 4096 bytes allocates a new
            // array one chunk longer and copies all earlier bytes into it, so total copying grows
            // with the square of the body size. Every parser below uses this same loop.
            while ((length = input.read(buffer, 0, 4096)) > -1) {

                byte[] newBytes = new byte[outputBytes.length + length];
                System.arraycopy(outputBytes, 0, newBytes, 0, outputBytes.length);
                System.arraycopy(buffer, 0, newBytes, outputBytes.length, length);
                outputBytes = newBytes;

            }
            // Closed once read, since both media types return below.
            input.close();

            // new String(byte[]) decodes with the platform default charset, which is UTF-8 on
            // Android.
            JSONObject json = new JSONObject(new String(outputBytes));

            String mediaType = json.getJSONObject("graphql").getJSONObject("shortcode_media").getString("__typename");

            if (mediaType.equals("GraphVideo")){
                return json.getJSONObject("graphql").getJSONObject("shortcode_media").getString("video_url");
            }else if (mediaType.equals("GraphImage")){
                // Index 2 needs at least three display_resources entries; fewer throws
                // JSONException, and "Parse Error" is returned.
                return json.getJSONObject("graphql").getJSONObject("shortcode_media").getJSONArray("display_resources").getJSONObject(2).getString("src");
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

        return videoUrl;
    }

    /**
     * Rewrites a www link to the mobile site and scrapes its HTML. A video anchor wins. Otherwise
     * the second img tag is taken, either from a photo page linked from the post or, for a link
     * already naming a photo, from the page just fetched. Failures return "Facebook parse error".
     */
    private String facebook(String url){
        try {

            if (url.startsWith("https://www.")){
                url = "https://m." + url.substring(12);
            }

            URL u = new URL(url);
            URLConnection urlConnect = u.openConnection();
            HttpURLConnection httpUrlConnect = (HttpURLConnection) urlConnect;

            // Requests the page as a tablet browser; the photo-page request below sends the same
            // User-Agent.
            httpUrlConnect.addRequestProperty("User-Agent", "Mozilla/5.0 (PlayBook; U; RIM Tablet OS 2.1.0; en-US) AppleWebKit/536.2+ (KHTML, like Gecko) Version/7.2.1.0 Safari/536.2+");

            httpUrlConnect.connect();

            BufferedInputStream in = new BufferedInputStream(httpUrlConnect.getInputStream());

            byte[] data = new byte[0];
            byte[] buffer = new byte[4096];

            int length = 0;

            while ((length = in.read(buffer, 0, 4096)) > -1) {

                byte[] newBytes = new byte[data.length + length];
                System.arraycopy(data, 0, newBytes, 0, data.length);
                System.arraycopy(buffer, 0, newBytes, data.length, length);
                data = newBytes;

            }
            in.close();

            String responseString = new String(data);
            // The lazy .+? stops at the first following quote, so the match ends with the closing
            // quote of that href value.
            Pattern p = Pattern.compile("<a href=\"/video.+?\"");
            Matcher m = p.matcher(responseString);
            if (m.find()) {
                String vurlpart = responseString.substring(m.start(), m.end());
                // Skips the 4 characters of "src=" and drops the last two characters of the match,
                // which end with the closing quote. Removing "amp;" turns "&amp;" into "&" before
                // URL-decoding.
                return URLDecoder.decode(vurlpart.substring(vurlpart.indexOf("src") + 4, vurlpart.length() - 2).replace("amp;", ""));
            }
            else{
                // The test is on the rewritten URL. A link without "photo" is treated as a post
                // whose photo page must be fetched first.
                if (url.indexOf("photo") == -1) {
                    // Takes the first anchor with a class attribute followed by an href beginning
                    // /photo. If there is none, m2.start() throws IllegalStateException and the
                    // parse error is returned.
                    Pattern p2 = Pattern.compile("<a\\sclass=\".+?\"\\shref=\"/photo.+?\"");
                    Matcher m2 = p2.matcher(responseString);
                    m2.find();

                    String purlpart = responseString.substring(m2.start(), m2.end());

                    // Builds an absolute mobile URL from the href, dropping its closing quote and
                    // reducing &amp; to &.
                    url = "https://m.facebook.com" + purlpart.substring(purlpart.indexOf("/photo"), purlpart.length() - 1).replace("amp;", "");

                    URL u2 = new URL(url);
                    URLConnection urlConnect2 = u2.openConnection();
                    HttpURLConnection httpUrlConnect2 = (HttpURLConnection) urlConnect2;

                    httpUrlConnect2.addRequestProperty("User-Agent", "Mozilla/5.0 (PlayBook; U; RIM Tablet OS 2.1.0; en-US) AppleWebKit/536.2+ (KHTML, like Gecko) Version/7.2.1.0 Safari/536.2+");

                    httpUrlConnect2.connect();

                    BufferedInputStream in2 = new BufferedInputStream(httpUrlConnect2.getInputStream());

                    byte[] data2 = new byte[0];
                    byte[] buffer2 = new byte[4096];

                    int length2 = 0;

                    while ((length2 = in2.read(buffer2, 0, 4096)) > -1) {

                        byte[] newBytes2 = new byte[data2.length + length2];
                        System.arraycopy(data2, 0, newBytes2, 0, data2.length);
                        System.arraycopy(buffer2, 0, newBytes2, data2.length, length2);
                        data2 = newBytes2;

                    }
                    in2.close();
                    String responseString2 = new String(data2);

                    p2 = Pattern.compile("<img\\ssrc=\".+?\"");
                    m2 = p2.matcher(responseString2);

                    // find runs twice, so the second img tag is used. With fewer than two, the
                    // second find fails, start() throws, and the parse error is returned.
                    m2.find();
                    m2.find();

                    purlpart = responseString2.substring(m2.start(), m2.end());

                    // Keeps the text from the first "http" up to the closing quote, with &amp;
                    // reduced to &.
                    return purlpart.substring(purlpart.indexOf("http"), purlpart.length() - 1).replace("amp;", "");
                }else {

                    // A link already naming a photo skips the extra request and uses the second
                    // img tag of the page already fetched.
                    Pattern p2 = Pattern.compile("<img\\ssrc=\".+?\"");
                    Matcher m2 = p2.matcher(responseString);

                    m2.find();
                    m2.find();

                    String purlpart = responseString.substring(m2.start(), m2.end());

                    return purlpart.substring(purlpart.indexOf("http"), purlpart.length() - 1).replace("amp;", "");
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return "Facebook parse error";
    }

    /**
     * Scrapes the post HTML for a video source in the data-sources attribute and, failing that,
     * for an image in the share-images block. Any exception, including no match in the second
     * case, returns "Linked in parse error".
     */
    private String linkedin(String url){

        String videoUrl = "";

        try{
            URL u = new URL(url);
            URLConnection urlConnect = u.openConnection();

            HttpURLConnection httpUrlConnect = (HttpURLConnection) urlConnect;

            httpUrlConnect.addRequestProperty("User-Agent", "Mozilla/4.0 (Windows; MSIE 6.0; Windows NT 5.2)");

            httpUrlConnect.setInstanceFollowRedirects(true);

            httpUrlConnect.connect();

            BufferedInputStream input = new BufferedInputStream(httpUrlConnect.getInputStream());

            byte[] outputBytes = new byte[0];
            byte[] buffer = new byte[4096];

            int length = 0;

            while ((length = input.read(buffer, 0, 4096)) > -1) {

                byte[] newBytes = new byte[outputBytes.length + length];
                System.arraycopy(outputBytes, 0, newBytes, 0, outputBytes.length);
                System.arraycopy(buffer, 0, newBytes, outputBytes.length, length);
                outputBytes = newBytes;

            }
            input.close();

            String response = new String(outputBytes);

            // The HTML escapes quotes as &quot;, so the URL is bounded by &quot rather than by a
            // quote character.
            Pattern p = Pattern.compile("data-sources.+?src.+?h.+?&quot");
            Matcher m = p.matcher(response);

            if (m.find()) {
                String part = response.substring(m.start(), m.end());

                p = Pattern.compile("h.+?&quot");
                m = p.matcher(part);

                m.find();

                // Starts at the first 'h' of the inner match and drops the trailing 5 characters
                // "&quot". The inner find always succeeds, because the outer match already
                // contains that text.
                videoUrl = part.substring(m.start(), part.length() - 5).replace("&amp;","&");
            }else {
                // DOTALL lets . cross line breaks, so the key and its url may sit on different
                // lines. The text from the first "http" up to the last quote is kept, after &amp;
                // is reduced to &.
                p = Pattern.compile("share-images.+?url.+?\"http.+?\"", Pattern.DOTALL);
                m = p.matcher(response);

                m.find();

                String part = response.substring(m.start(), m.end()).replace("amp;","");

                videoUrl = part.substring(part.indexOf("http"), part.length() - 1);
            }



        }catch (Exception ex){
            ex.printStackTrace();
            return "Linked in parse error";
        }
        return videoUrl;
    }

    /**
     * Fetches the post's JSON listing and picks a media URL. If the response never mentions
     * reddit_video, it takes the last entry of the preview image's resolutions. Otherwise it tries
     * an mp4 variant, then the preview fallback_url, then secure_media's fallback_url. Any failure
     * returns "reddit parse error".
     */
    private String reddit(String url){
        String directDownloadUrl = "";

        try{

            Pattern p = Pattern.compile(".+?\\?");

            Matcher m = p.matcher(url);
            // The post is the link up to its query string, or the whole link when it has none.
            String part = m.find() ? url.substring(m.start(), m.end()-1) : url;

            // Appending .json requests the listing as JSON; a link ending in a slash gives a path
            // ending in "/.json".
            URL u = new URL(part + ".json");
            URLConnection urlConnect = u.openConnection();

            HttpURLConnection httpUrlConnect = (HttpURLConnection) urlConnect;

            httpUrlConnect.addRequestProperty("User-Agent", "Mozilla/4.0 (Windows; MSIE 6.0; Windows NT 5.2)");

            httpUrlConnect.setInstanceFollowRedirects(true);

            httpUrlConnect.connect();

            BufferedInputStream input = new BufferedInputStream(httpUrlConnect.getInputStream());

            byte[] outputBytes = new byte[0];
            byte[] buffer = new byte[4096];

            int length = 0;

            while ((length = input.read(buffer, 0, 4096)) > -1) {

                byte[] newBytes = new byte[outputBytes.length + length];
                System.arraycopy(outputBytes, 0, newBytes, 0, outputBytes.length);
                System.arraycopy(buffer, 0, newBytes, outputBytes.length, length);
                outputBytes = newBytes;

            }

            String response = new String(outputBytes);

            // The body must be a JSON array whose first element holds the post under
            // data.children[0].data. A non-array body throws, and the parse error is returned.
            JSONArray jsonobj = new JSONArray(response);
            input.close();

            // This is a plain text search of the whole response, so reddit_video appearing
            // anywhere in the JSON selects the video path.
            if (response.indexOf("reddit_video") == -1){
                try {
                    JSONArray resolutions = jsonobj.getJSONObject(0).getJSONObject("data").getJSONArray("children").getJSONObject(0).getJSONObject("data").getJSONObject("preview").getJSONArray("images").getJSONObject(0).getJSONArray("resolutions");

                    JSONObject highres = resolutions.getJSONObject(resolutions.length()-1);

                    // Resolution URLs carry &amp; in the JSON; removing "amp;" leaves a plain &.
                    directDownloadUrl = highres.getString("url").replace("amp;","");

                } catch (Exception ex0) {

                    ex0.printStackTrace();
                    return "reddit parse error";
                }
            }else {
                try {
                    JSONObject variants = jsonobj.getJSONObject(0).getJSONObject("data").getJSONArray("children").getJSONObject(0).getJSONObject("data").getJSONObject("preview").getJSONArray("images").getJSONObject(0).getJSONObject("variants");

                    // isNull is true both for a missing mp4 key and for an explicit null, so
                    // either case falls to the preview's fallback_url.
                    if (!variants.isNull("mp4")){
                        directDownloadUrl = variants.getJSONObject("mp4").getJSONObject("source").getString("url");
                    }else {
                        directDownloadUrl = jsonobj.getJSONObject(0).getJSONObject("data").getJSONArray("children").getJSONObject(0).getJSONObject("data").getJSONObject("preview").getJSONObject("reddit_video_preview").getString("fallback_url");
                    }

                } catch (Exception ex) {

                    // Reached when any lookup in the video path throws, including a missing
                    // preview; secure_media is the last place tried.
                    try{
                        ex.printStackTrace();
                        directDownloadUrl = jsonobj.getJSONObject(0).getJSONObject("data").getJSONArray("children").getJSONObject(0).getJSONObject("data").getJSONObject("secure_media").getJSONObject("reddit_video").getString("fallback_url");
                    }catch (Exception ex1){
                        ex1.printStackTrace();
                        return "reddit parse error";
                    }

                }
            }

        }catch (Exception ex){
            ex.printStackTrace();
            return "reddit parse error";
        }
        return directDownloadUrl;
    }

    /**
     * Queries the get_video_info endpoint for the video id and returns the first url field between
     * the hd720 and hd1080 markers of the decoded response. Any failure returns "Youtube parse
     * error".
     */
    private String youtube(String url){
        try{

            String video_info_link = "";

            if (url.indexOf("https://youtu.be") != -1){
                video_info_link = "https://youtube.com/get_video_info?video_id=" + url.substring(17) + "&asv=3&el=detailpage&hl=en_US";
            }else {
                video_info_link = "https://youtube.com/get_video_info?video_id=" + url.substring(url.indexOf("?v=") + 3) + "&asv=3&el=detailpage&hl=en_US";

            }

            URL video_info = new URL(video_info_link);
            URLConnection video_info_connection = video_info.openConnection();

            HttpURLConnection http_video_info_connection = (HttpURLConnection) video_info_connection;

            http_video_info_connection.setInstanceFollowRedirects(true);

            http_video_info_connection.connect();

            BufferedInputStream input = new BufferedInputStream(http_video_info_connection.getInputStream());
            byte[] outputBytes = new byte[0];
            byte[] buffer = new byte[4096];

            int length;

            while ((length = input.read(buffer, 0, 4096)) > -1) {

                byte[] newBytes = new byte[outputBytes.length + length];
                System.arraycopy(outputBytes, 0, newBytes, 0, outputBytes.length);
                System.arraycopy(buffer, 0, newBytes, outputBytes.length, length);
                outputBytes = newBytes;

            }
            // The whole form-encoded body is URL-decoded as UTF-8, so the embedded JSON becomes
            // searchable text.
            String video_link = URLDecoder.decode(new String(outputBytes), "UTF-8");

            // Narrows the text to the span from the first hd720, through an itag, to the next
            // hd1080. Without such a span, find fails and start() throws.
            Pattern pt = Pattern.compile("hd720.+?itag.+?hd1080");
            Matcher mt = pt.matcher(video_link);

            mt.find();

            video_link = video_link.substring(mt.start(), mt.end()).replace("\\u0026", "&");

            pt = Pattern.compile("url\":\".+?\"");
            mt = pt.matcher(video_link);

            mt.find();

            input.close();

            // url":" is 6 characters, so start()+6 skips it and end()-1 drops the closing quote.
            return video_link.substring(mt.start() + 6, mt.end() - 1);

        }catch (Exception ex){
            ex.printStackTrace();
            return "Youtube parse error";
        }
    }

    /**
     * Fetches the page with the default User-Agent and returns the first contentUrl value; any
     * failure, including no match, returns "Parse tiktok error".
     */
    private String tiktok(String url){
        String video_link = "";

        try{
            URL u = new URL(url);
            URLConnection urlConnect = u.openConnection();
            HttpURLConnection httpUrlConnect = (HttpURLConnection) urlConnect;
            httpUrlConnect.connect();

            BufferedInputStream bufferedInputStream = new BufferedInputStream(httpUrlConnect.getInputStream());

            byte[] outputbytes = new byte[0];
            byte[] buffer = new byte[4096];

            int length = 0;

            while((length = bufferedInputStream.read(buffer,0, 4096)) > -1){

                byte[] newBytes = new byte[outputbytes.length + length];
                System.arraycopy(outputbytes, 0, newBytes, 0, outputbytes.length);
                System.arraycopy(buffer, 0, newBytes, outputbytes.length, length);
                outputbytes = newBytes;

            }

            String response = new String(outputbytes);

            Pattern p = Pattern.compile("contentUrl\":\".+?\"");
            Matcher m = p.matcher(response);

            m.find();

            // contentUrl":" is 13 characters, so start()+13 is the first character of the value
            // and end()-1 leaves out its closing quote.
            video_link = response.substring(m.start() + 13, m.end() - 1);

            bufferedInputStream.close();

        }catch (Exception ex){
            ex.printStackTrace();
            return "Parse tiktok error";
        }

        return video_link;
    }

    /**
     * Scrapes the post page: an og:video entry gives a video URL, otherwise the src of the first
     * img tag is used. Failures return "Parse tubmlr error".
     */
    private String tumblr(String url){

        String tumblr_media_url = "";

        try{
            URL u  = new URL(url);
            URLConnection u_connection = u.openConnection();

            HttpURLConnection http_u_connection = (HttpURLConnection) u_connection;

            http_u_connection.addRequestProperty("User-Agent", "Mozilla/4.0 (Windows; MSIE 6.0; Windows NT 5.2)");

            http_u_connection.connect();

            BufferedInputStream inputStream = new BufferedInputStream(http_u_connection.getInputStream());

            byte[] outputbytes = new byte[0];
            byte[] buffer = new byte[4096];

            int length = 0;
            while((length = inputStream.read(buffer,0,4096)) > -1) {
                byte[] newBytes = new byte[outputbytes.length + length];

                System.arraycopy(outputbytes, 0, newBytes, 0, outputbytes.length);
                System.arraycopy(buffer, 0, newBytes, outputbytes.length, length);
                outputbytes = newBytes;
            }

            inputStream.close();

            String response = new String(outputbytes);

            Pattern p = Pattern.compile("og:video.+?http.+?\"");
            Matcher m = p.matcher(response);

            if (m.find()){
                // The offset 19 equals the length of og:video" content=" with single spacing, so
                // the cut depends on that exact layout after og:video.
                tumblr_media_url = response.substring(m.start() + 19, m.end() - 1);
            }else {
                p = Pattern.compile("<img src=\".+?\"", Pattern.DOTALL);
                m = p.matcher(response);

                m.find();

                String part = response.substring(m.start(), m.end());

                // indexOf("src") + 5 skips src=" (5 characters) and length()-1 drops the closing
                // quote. DOTALL lets the lazy value span line breaks.
                tumblr_media_url = part.substring(part.indexOf("src") + 5, part.length() - 1);
            }

        }catch (Exception ex){
            ex.printStackTrace();
            return "Parse tubmlr error";
        }

        return tumblr_media_url;
    }

    /**
     * Makes two requests: the video page yields a config_url, and request.files.progressive[0].url
     * from that JSON is returned. Failures return "Parse vimeo error".
     */
    private String vimeo(String url){
        String videoUrl = "";
        try{
            URL u  = new URL(url);
            URLConnection u_connection = u.openConnection();

            HttpURLConnection http_u_connection = (HttpURLConnection) u_connection;

            http_u_connection.addRequestProperty("User-Agent", "Mozilla/4.0 (Windows; MSIE 6.0; Windows NT 5.2)");

            http_u_connection.connect();

            BufferedInputStream inputStream = new BufferedInputStream(http_u_connection.getInputStream());

            byte[] outputbytes = new byte[0];
            byte[] buffer = new byte[4096];

            int length = 0;
            while((length = inputStream.read(buffer,0,4096)) > -1) {
                byte[] newBytes = new byte[outputbytes.length + length];

                System.arraycopy(outputbytes, 0, newBytes, 0, outputbytes.length);
                System.arraycopy(buffer, 0, newBytes, outputbytes.length, length);
                outputbytes = newBytes;
            }


            inputStream.close();
            http_u_connection.disconnect();

            String response = new String(outputbytes);

            Pattern p = Pattern.compile("config_url\":\".+?\"");
            Matcher m = p.matcher(response);

            m.find();
            // config_url":" is 13 characters. Removing backslashes turns JSON-escaped "\/" into
            // "/", giving a usable URL.
            String vimeo = response.substring(m.start() + 13, m.end() - 1).replace("\\","");

            URL u2 = new URL(vimeo);
            URLConnection u2_connection = u2.openConnection();
            HttpURLConnection http_u2_connection = (HttpURLConnection) u2_connection;

            // The config request sends no User-Agent of its own.
            http_u2_connection.connect();

            BufferedInputStream inputStream2 = new BufferedInputStream(http_u2_connection.getInputStream());
            byte[] outputbytes2 = new byte[0];
            byte[] buffer2 = new byte[4096];

            int length2 = 0;
            while((length2 = inputStream2.read(buffer2,0,4096)) > -1){
                byte[] newBytes2 = new byte[outputbytes2.length + length2];
                System.arraycopy(outputbytes2, 0, newBytes2, 0, outputbytes2.length);
                System.arraycopy(buffer2, 0, newBytes2, outputbytes2.length, length2);
                outputbytes2 = newBytes2;
            }

            inputStream2.close();
            http_u2_connection.disconnect();

            JSONObject jsonobject = new JSONObject(new String(outputbytes2));
            // Takes the first progressive entry whatever its quality; an empty array throws, and
            // the parse error is returned.
            videoUrl = jsonobject.getJSONObject("request").getJSONObject("files").getJSONArray("progressive").getJSONObject(0).getString("url");

        }catch (Exception ex){
            ex.printStackTrace();
            return "Parse vimeo error";
        }
        return videoUrl;
    }

    /**
     * Resolves a shared pin to a video URL from video_list or, failing that, to its og:image
     * content. A pin.it short link is first followed to the pin page named in the current_url
     * field of its response.
     */
    private String pinterest(String s){

        String video_url = "";

        try{

            // Shared text may have words before the link, so everything before the first "https"
            // is cut. With no "https", substring(-1) throws and the parse error is returned.
            s = s.substring(s.indexOf("https"));

            URL u = new URL(s);
            URLConnection urlConnect = u.openConnection();

            HttpURLConnection httpUrlConnect = (HttpURLConnection) urlConnect;

            httpUrlConnect.addRequestProperty("User-Agent","Pinterest/4.5 CFNetwork/711.3.18 Darwin/14.0.0");

            httpUrlConnect.connect();

            BufferedInputStream inputStream = new BufferedInputStream(httpUrlConnect.getInputStream());

            byte[] outputByte = new byte[0];
            byte[] buffer = new byte[4096];

            int length = 0;
            while((length = inputStream.read(buffer,0,4096)) > -1){
                byte[] newBytes = new byte[outputByte.length + length];

                System.arraycopy(outputByte, 0, newBytes, 0, outputByte.length);
                System.arraycopy(buffer, 0, newBytes, outputByte.length, length);

                outputByte = newBytes;
            }

            inputStream.close();
            httpUrlConnect.disconnect();


            String response = new String(outputByte);

            // This matcher is used only for pin.it links; later searches build new matchers.
            Pattern p = Pattern.compile("current_url\":\".+?\"");
            Matcher m = p.matcher(response);

            if(s.indexOf("pin.it") != -1){

                m.find();

                // current_url":" is 14 characters, so start()+14 begins the value and end()-1
                // drops its closing quote.
                String current_url = response.substring(m.start() + 14, m.end() - 1);

                // The page is the pin itself: the path is cut before "/sent", keeping its slash.
                int delete_index = current_url.indexOf("/sent");
                // For ".../pin/123/sent/?x", the index points at the slash of "/sent", and +1
                // keeps that slash, giving ".../pin/123/".
                if (delete_index != -1){
                    current_url = current_url.substring(0, delete_index + 1);
                }

                URL u1 = new URL(current_url);
                URLConnection urlConnect1 = u1.openConnection();

                HttpURLConnection httpUrlConnect1 = (HttpURLConnection) urlConnect1;

                httpUrlConnect1.addRequestProperty("User-Agent", "Pinterest/4.5 CFNetwork/711.3.18 Darwin/14.0.0");

                httpUrlConnect1.connect();

                byte[] outputByte1 = new byte[0];
                byte[] buffer1 = new byte[4096];

                int length1 = 0;

                BufferedInputStream input1 = new BufferedInputStream(httpUrlConnect1.getInputStream());

                while((length1 = input1.read(buffer1,0,4096)) > -1){
                    byte[] newBytes1 = new byte[outputByte1.length + length1];
                    System.arraycopy(outputByte1, 0, newBytes1, 0, outputByte1.length);
                    System.arraycopy(buffer1, 0, newBytes1, outputByte1.length, length1);
                    outputByte1 = newBytes1;
                }

                // The pin page replaces the short link's response, so the searches below run on
                // it.
                response = new String(outputByte1);

                input1.close();
                httpUrlConnect1.disconnect();

            }


            // Lazy matching takes the first url value after video_list; the kept part runs from
            // its first "https" up to the closing quote.
            p = Pattern.compile("video_list.+?url\":\".+?\"");
            m = p.matcher(response);

            if (m.find()){

                String partstr = response.substring(m.start(), m.end());

                video_url = partstr.substring(partstr.indexOf("https"), partstr.length() - 1);

            }else {

                p = Pattern.compile("name=\"og:image\".+?content=\".+?\"");

                m = p.matcher(response);
                m.find();

                // start()+25 relies on name="og:image" content=" with one space, which is 25
                // characters. A missing og:image makes find fail and start() throw.
                video_url = response.substring(m.start() + 25, m.end() - 1);
            }

        }catch (Exception ex){
            ex.printStackTrace();
            return "Pinterest parse error";
        }
        return video_url;
    }

    /**
     * Fetches the page as a smart-TV browser and tries, in order, an og:image value, then url720,
     * url480, url360 and url240. The first hit is returned, so an og:image beats every video URL.
     * No hit returns a not-found message; an exception returns "Vkontake parse error".
     */
    private String vkontakte(String part){
        try {
            URL url = new URL(part);

            URLConnection urlConnection = url.openConnection();

            HttpURLConnection httpUrlConnection = (HttpURLConnection) urlConnection;

            httpUrlConnection.addRequestProperty("User-Agent", "Mozilla/5.0 (SMART-TV; Linux; Tizen 2.4.0) AppleWebkit/538.1 (KHTML, like Gecko) SamsungBrowser/1.1 TV Safari/538.1");

            httpUrlConnection.connect();

            BufferedInputStream input = new BufferedInputStream(httpUrlConnection.getInputStream());

            byte[] outputBytes = new byte[0];
            byte[] buffer = new byte[4096];

            int length = 0;

            while ((length = input.read(buffer, 0, 4096)) > -1) {

                byte[] newBytes = new byte[outputBytes.length + length];
                System.arraycopy(outputBytes, 0, newBytes, 0, outputBytes.length);
                System.arraycopy(buffer, 0, newBytes, outputBytes.length, length);
                outputBytes = newBytes;

            }

            input.close();
            httpUrlConnection.disconnect();

            String content = new String(outputBytes);

            Pattern p = Pattern.compile("og:image.+?value=\".+?\"");
            Matcher m = p.matcher(content);

            if(m.find()){
                // og:image" value=" is 17 characters, so start()+17 begins the URL and end()-1
                // drops its closing quote.
                return content.substring(m.start() + 17, m.end() - 1);
            }else{
                p = Pattern.compile("url720\":\".+?\"");
                m = p.matcher(content);

                if(m.find()){
                    // Each url<height>":" key is 9 characters. Removing backslashes undoes JSON
                    // escaping of slashes, and each lower quality below uses the same cut.
                    return content.substring(m.start() + 9, m.end() - 1).replace("\\","");
                }else {
                    p = Pattern.compile("url480\":\".+?\"");
                    m = p.matcher(content);

                    if (m.find()){
                        return content.substring(m.start() + 9, m.end() - 1).replace("\\","");
                    }else {
                        p = Pattern.compile("url360\":\".+?\"");
                        m = p.matcher(content);

                        if (m.find()){
                            return content.substring(m.start() + 9, m.end() - 1).replace("\\","");
                        }else {
                            p = Pattern.compile("url240\":\".+?\"");
                            m = p.matcher(content);

                            if (m.find()){
                                return content.substring(m.start() + 9, m.end() - 1).replace("\\","");
                            }else {
                                return "Video Url vk doesn't find";
                            }
                        }
                    }
                }
            }

        }catch (Exception ex){
            ex.printStackTrace();
            return "Vkontake parse error";
        }
    }

    private String odnoklassniki(String url){
        String video_link_url = "";
        try{

            if (url.indexOf("https") == -1){
                url = url.replace("http","https");
            }

            URL okvideourl = new URL(url);
            URLConnection okvideourlConnection = okvideourl.openConnection();

            HttpURLConnection httpUrlConnection = (HttpURLConnection) okvideourlConnection;

            httpUrlConnection.addRequestProperty("User-Agent","Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:75.0) Gecko/20100101 Firefox/75.0");
            httpUrlConnection.setInstanceFollowRedirects(true);

            httpUrlConnection.connect();

            BufferedInputStream input = new BufferedInputStream(httpUrlConnection.getInputStream());

            byte[] outputByte = new byte[0];
            byte[] buffer = new byte[4096];

            int length = 0;
            while ((length = input.read(buffer, 0, 4096)) > -1){
                byte[] newBytes = new byte[outputByte.length + length];

                System.arraycopy(outputByte, 0, newBytes, 0, outputByte.length);
                System.arraycopy(buffer, 0, newBytes, outputByte.length, length);

                outputByte = newBytes;
            }

            input.close();
            httpUrlConnection.disconnect();

            String content = new String(outputByte);

            if (url.indexOf("/video/") != -1 || url.indexOf("/live/") != -1){
                Pattern p = Pattern.compile("data-options=\".+?\"");
                Matcher m = p.matcher(content);

                m.find();

                String content_part = content.substring(m.start() + 14, m.end() - 1).replace("&quot;","\"").replace("\\u0026", "&").replace("\\","");

                // Qualities are tried from hd down to lowest. Each match runs from the name,
                // through url, to the first quote after "http", and the URL is the text from its
                // first "http" up to that quote.
                p = Pattern.compile("hd.+?url.+?http.+?\"");
                m = p.matcher(content_part);

                if (m.find()){
                    String video_low_link = content_part.substring(m.start(), m.end());

                    if (video_low_link.indexOf("https") != -1){
                        video_link_url = video_low_link.substring(video_low_link.indexOf("http"), video_low_link.length() - 1);
                    }else{
                        video_link_url = video_low_link.substring(video_low_link.indexOf("http"), video_low_link.length() - 1);
                    }
                }else {
                    p = Pattern.compile("sd.+?url.+?http.+?\"");
                    m = p.matcher(content_part);

                    if (m.find()){
                        String video_low_link = content_part.substring(m.start(), m.end());

                        if (video_low_link.indexOf("https") != -1){
                            video_link_url = video_low_link.substring(video_low_link.indexOf("http"), video_low_link.length() - 1);
                        }else{
                            video_link_url = video_low_link.substring(video_low_link.indexOf("http"), video_low_link.length() - 1);
                        }
                    }else {
                        p = Pattern.compile("low.+?url.+?http.+?\"");
                        m = p.matcher(content_part);

                        if (m.find()){
                            String video_low_link = content_part.substring(m.start(), m.end());

                            if (video_low_link.indexOf("https") != -1){
                                video_link_url = video_low_link.substring(video_low_link.indexOf("http"), video_low_link.length() - 1);
                            }else{
                                video_link_url = video_low_link.substring(video_low_link.indexOf("http"), video_low_link.length() - 1);
                            }
                        }else {
                            p = Pattern.compile("lowest.+?url.+?http.+?\"");
                            m = p.matcher(content_part);

                            if (m.find()){
                                String video_low_link = content_part.substring(m.start(), m.end());

                                if (video_low_link.indexOf("https") != -1){
                                    video_link_url = video_low_link.substring(video_low_link.indexOf("http"), video_low_link.length() - 1);
                                }else{
                                    video_link_url = video_low_link.substring(video_low_link.indexOf("http"), video_low_link.length() - 1);
                                }
                            }else {
                                // When no known quality is found, this message is returned in
                                // place of a link.
                                video_link_url = "Odnoklassniki doesn't contain video url";
                            }
                        }
                    }
                }

            }else{

                Pattern p = Pattern.compile("data-fs-src=\".+?\"");
                Matcher m = p.matcher(content);

                m.find();

                String temp = content.substring(m.start() + 13, m.end() - 1);

                video_link_url = "https://" + temp;

            }

        }catch (Exception ex){
            ex.printStackTrace();
            return "Odnoklassniki parse error";
        }
        return  video_link_url;
    }

    /**
     * Extracts the clip slug from a shared link, asks the v5 kraken clips API for it, and turns
     * the medium thumbnail URL into an mp4 URL. Failures return "Twitch parse Error".
     */
    private String twitch(String url){

        String clipurl = "";

        try{
            // Drops any text before the first "http"; with none, substring(-1) throws.
            url = url.substring(url.indexOf("http"));

            int k;

            // k ends the slug at the last "?", or at the end of the string when there is no query.
            if (url.lastIndexOf("?") != -1){
                k = url.lastIndexOf("?");
            }else {
                k = url.length();
            }

            String clipsApiUrl = "";

            if (url.indexOf("clip/") != -1){
                // For ".../clip/NAME?x", indexOf("clip/")+5 starts at NAME, and k stops before
                // "?".
                clipsApiUrl = "https://api.twitch.tv/kraken/clips/"+ url.substring(url.indexOf("clip/") + 5,k);
            }else {
                clipsApiUrl = "https://api.twitch.tv/kraken/clips/"+ url.substring(url.indexOf("clips.") + 16, k);
            }

            URL u  = new URL(clipsApiUrl);
            URLConnection urlConnection = u.openConnection();
            HttpURLConnection uConnection = (HttpURLConnection) urlConnection;

            // This Accept value selects the v5 JSON form of the API.
            uConnection.setRequestProperty("Accept","application/vnd.twitchtv.v5+json");
            uConnection.setRequestProperty("Client-ID","YOUR_TWITCH_CLIENT_ID");

            uConnection.connect();

            byte[] bytes = new byte[0];
            byte[] buffer = new byte[4096];

            int length = 0;
            BufferedInputStream inputStream = new BufferedInputStream(uConnection.getInputStream());

            while ((length = inputStream.read(buffer,0,4096)) > -1){

                byte[] newBytes = new byte[bytes.length + length];

                System.arraycopy(bytes, 0, newBytes, 0, bytes.length);
                System.arraycopy(buffer, 0, newBytes, bytes.length, length);

                bytes = newBytes;

            }
            inputStream.close();
            uConnection.disconnect();

            JSONObject jObject = new JSONObject(new String(bytes));
            // Requires thumbnails.medium in the response. The next step cuts exactly 20 trailing
            // characters before appending .mp4, so the result depends on the thumbnail URL ending
            // in a suffix of that length.
            String thumbnailUrl = jObject.getJSONObject("thumbnails").getString("medium");
            // The clip video URL is derived from its medium thumbnail URL
            clipurl = thumbnailUrl.substring(0,thumbnailUrl.length() - 20) + ".mp4";

        }catch (Exception ex){
            ex.printStackTrace();
            return "Twitch parse Error";
        }

        return clipurl;
    }

}
