/*
 * Checks, one site per test, the exact text Download.getDirectLink returns for a shared post link.
 * Each test first serves fake pages through Phone.serve. It then compares the result with the
 * media link or the error text it expects. Served files are keyed by host and path only, so a
 * query such as ?igshid=x or ?utm_source=share in the asked link does not change which page
 * answers. An unserved path gets a 404. The Facebook test also drives the main screen once, typing
 * a link and tapping download, and expects the preview to show a video.
 */
package com.PrileRex;

import static com.PrileRex.Phone.*;
import static org.junit.Assert.*;

import android.widget.EditText;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each site's scraper, reached through Download.getDirectLink on pages served by the web stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScraperTest {

    /**
     * Builds a Download with null as its first argument and the same app package and link as the
     * call. It returns the call's string unchanged, whether that is a link or an error text.
     */
    private static String link(String app, String url) {
        return new Download(null, app, url).getDirectLink(app, url);
    }

    @Test
    public void unknownSourceIsASourceError() {
        // The YouTube package is expected to give the fixed text Source Error; no page is served
        // for it.
        assertEquals("Source Error", link("com.google.android.youtube", "https://www.youtube.com/watch?v=1"));
    }

    @Test
    public void instagramReadsVideoAndThirdImageOfThePostJson() {
        String app = "com.instagram.android";
        // The post JSON nests its media under graphql.shortcode_media; a GraphVideo is expected to
        // yield its video_url as it stands.
        serve("https://www.instagram.com/p/V1/", "{\"graphql\":{\"shortcode_media\":{\"__typename\":\"GraphVideo\","
                + "\"video_url\":\"https://scontent.cdninstagram.com/v1.mp4\"}}}");
        // For a GraphImage the expected link is the third display_resources entry, 1080.jpg, not
        // the first.
        serve("https://www.instagram.com/p/T1/", "{\"graphql\":{\"shortcode_media\":{\"__typename\":\"GraphImage\",\"display_resources\":"
                + "[{\"src\":\"https://i/640.jpg\"},{\"src\":\"https://i/750.jpg\"},{\"src\":\"https://i/1080.jpg\"}]}}}");
        // A GraphSidecar post carries no media fields here and is expected to give Parse Error, as
        // is the unserved post named missing.
        serve("https://www.instagram.com/p/S1/", "{\"graphql\":{\"shortcode_media\":{\"__typename\":\"GraphSidecar\"}}}");
        assertEquals("https://scontent.cdninstagram.com/v1.mp4", link(app, "https://www.instagram.com/p/V1/?igshid=x"));
        // Only /p/T1/ is served, so this expectation needs the /tv/ link to reach that same post
        // page.
        assertEquals("https://i/1080.jpg", link(app, "https://www.instagram.com/tv/T1/"));
        assertEquals("Parse Error", link(app, "https://www.instagram.com/p/S1/"));
        assertEquals("Parse Error", link(app, "https://www.instagram.com/p/missing/"));
    }

    @Test
    public void facebookReadsVideoRedirectsAndPhotoPages() {
        String app = "com.facebook.katana";
        // The video link is percent-encoded inside the src parameter of a relative video_redirect
        // href.
        serve("https://m.facebook.com/watch/", "<div><a href=\"/video_redirect/?src=https%3A%2F%2Fvideo.fbcdn.net%2Fv.mp4%3Fid%3D12\" "
                + "target=\"_blank\">play</a></div>");
        // Served so that the activity run further down can load the video into its preview.
        serve("https://video.fbcdn.net/v.mp4", MP4);
        // A page post is expected to lead on to the photo.php page it links to; the href writes
        // its ampersand as &amp;.
        serve("https://m.facebook.com/page/posts/1", "<a class=\"story\" href=\"/photo.php?fbid=5&amp;id=1\">photo</a>");
        // The page has two images, and the expected result is the second, scontent one, with each
        // &amp; turned back into &.
        serve("https://m.facebook.com/photo.php", "<img src=\"https://static.fb/logo.png\"><img src=\"https://scontent.fb/p.jpg?x=1&amp;y=2\">");
        serve("https://m.facebook.com/empty/", "<p>nothing</p>");
        // Only the m.facebook.com watch page exists, so the www link has to be answered by the
        // mobile page.
        assertEquals("https://video.fbcdn.net/v.mp4?id=1", link(app, "https://www.facebook.com/watch/?v=1"));
        String mobile = link(app, "https://m.facebook.com/watch/?v=123");
        assertEquals("https://video.fbcdn.net/v.mp4?id=1", mobile);
        // The same link goes through the UI: typing it and tapping download must end in a four-row
        // preview whose media row is a VideoView.
        MainActivity activity = launch();
        ((EditText) activity.findViewById(R.id.urltextfield)).setText("https://m.facebook.com/watch/?v=123");
        tap(activity.findViewById(R.id.downloadbutton));
        assertTrue(waitForPreview(activity).getChildAt(1) instanceof VideoView);
        assertEquals("https://scontent.fb/p.jpg?x=1&y=2", link(app, "https://www.facebook.com/page/posts/1"));
        assertEquals("https://scontent.fb/p.jpg?x=1&y=2", link(app, "https://m.facebook.com/photo.php?fbid=5"));
        // A page with neither a video redirect nor a photo link is expected to give Facebook parse
        // error.
        assertEquals("Facebook parse error", link(app, "https://m.facebook.com/empty/"));
    }

    @Test
    public void linkedinReadsDataSourcesOrShareImages() {
        String app = "com.linkedin.android";
        // The video's data-sources attribute is JSON with its quotes written as &quot;, and the
        // expected link has &amp; decoded.
        serve("https://www.linkedin.com/posts/a_video", "<video data-sources=\"[{&quot;src&quot;:&quot;https://dms.licdn.com/v.mp4?e=1&amp;t=2&quot;}]\">");
        // Image posts carry a share-images list inside a code block, with a line break before the
        // url key.
        serve("https://www.linkedin.com/posts/a_image", "<code>{\"share-images\":[{\n\"url\":\"https://media.licdn.com/p.jpg?a=1&amp;b=2\"}]}</code>");
        serve("https://www.linkedin.com/posts/a_text", "<p>text only</p>");
        assertEquals("https://dms.licdn.com/v.mp4?e=1&t=2", link(app, "https://www.linkedin.com/posts/a_video"));
        assertEquals("https://media.licdn.com/p.jpg?a=1&b=2", link(app, "https://www.linkedin.com/posts/a_image"));
        assertEquals("Linked in parse error", link(app, "https://www.linkedin.com/posts/a_text"));
    }

    /**
     * Wraps a preview object in the listing shape of a post's .json: an array whose first element
     * holds data.children[0].data.preview.
     */
    private static String redditPost(String preview) {
        return "[{\"data\":{\"children\":[{\"data\":{\"preview\":" + preview + "}}]}}]";
    }

    @Test
    public void redditReadsTheLargestImageOrTheVideo() {
        String app = "com.reddit.frontpage";
        // The page is served at the post path plus .json, while the asked link ends in
        // /x/?utm_source=share. The expectations therefore need the request to go to that .json
        // file.
        serve("https://www.reddit.com/r/a/comments/1/x/.json", redditPost("{\"images\":[{\"resolutions\":[{\"url\":\"https://i/s.jpg\"},"
                + "{\"url\":\"https://i/l.jpg?w=2&amp;s=3\"}]}]}"));
        // Post 2 has both an mp4 variant and a reddit_video_preview, and the expected result is
        // the variant.
        serve("https://www.reddit.com/r/a/comments/2/x/.json", redditPost("{\"images\":[{\"variants\":{\"mp4\":{\"source\":"
                + "{\"url\":\"https://i/gif.mp4\"}}}}],\"reddit_video_preview\":{\"fallback_url\":\"https://v/p.mp4\"}}"));
        // Post 3 has empty variants, so its fallback_url is expected instead.
        serve("https://www.reddit.com/r/a/comments/3/x/.json", redditPost("{\"images\":[{\"variants\":{}}],"
                + "\"reddit_video_preview\":{\"fallback_url\":\"https://v.redd.it/3/DASH_720.mp4\"}}"));
        // Empty resolutions and no video preview are expected to give reddit parse error.
        serve("https://www.reddit.com/r/a/comments/4/x/.json", redditPost("{\"images\":[{\"resolutions\":[]}]}"));
        // From two resolutions the last one, l.jpg, is expected, with &amp; decoded to &.
        assertEquals("https://i/l.jpg?w=2&s=3", link(app, "https://www.reddit.com/r/a/comments/1/x/?utm_source=share"));
        assertEquals("https://i/gif.mp4", link(app, "https://www.reddit.com/r/a/comments/2/x/?utm_source=share"));
        assertEquals("https://v.redd.it/3/DASH_720.mp4", link(app, "https://www.reddit.com/r/a/comments/3/x/?utm_source=share"));
        assertEquals("reddit parse error", link(app, "https://www.reddit.com/r/a/comments/4/x/?utm_source=share"));
    }

    @Test
    public void tiktokReadsContentUrl() {
        String app = "com.zhiliaoapp.musically";
        // contentUrl is read from JSON inside a script tag; a page without it gives Parse tiktok
        // error.
        serve("https://www.tiktok.com/@a/video/1", "<script>{\"contentUrl\":\"https://v16.tiktokcdn.com/1.mp4\"}</script>");
        serve("https://www.tiktok.com/@a/video/2", "<p>gone</p>");
        assertEquals("https://v16.tiktokcdn.com/1.mp4", link(app, "https://www.tiktok.com/@a/video/1"));
        assertEquals("Parse tiktok error", link(app, "https://www.tiktok.com/@a/video/2"));
    }

    @Test
    public void tumblrReadsOgVideoOrTheImage() {
        String app = "com.tumblr";
        // An og:video meta tag is expected to win. A post without one gives the img src inside its
        // figure, and a text-only post gives the error text.
        serve("https://blog.tumblr.com/post/1/v", "<meta property=\"og:video\" content=\"https://va.media.tumblr.com/t.mp4\"/>");
        serve("https://blog.tumblr.com/post/2/i", "<figure><img src=\"https://64.media.tumblr.com/p.jpg\"></figure>");
        serve("https://blog.tumblr.com/post/3/t", "<p>text</p>");
        assertEquals("https://va.media.tumblr.com/t.mp4", link(app, "https://blog.tumblr.com/post/1/v"));
        assertEquals("https://64.media.tumblr.com/p.jpg", link(app, "https://blog.tumblr.com/post/2/i"));
        assertEquals("Parse tubmlr error", link(app, "https://blog.tumblr.com/post/3/t"));
    }

    @Test
    public void vimeoReadsTheFirstProgressiveFileOfTheConfig() {
        String app = "com.vimeo.android.videoapp";
        // The page gives the player config's URL with JSON-escaped slashes (\/); the config itself
        // is served at the unescaped path.
        serve("https://vimeo.com/7", "{\"config_url\":\"https:\\/\\/player.vimeo.com\\/video\\/7\\/config\"}");
        serve("https://player.vimeo.com/video/7/config", "{\"request\":{\"files\":{\"progressive\":[{\"url\":\"https://vod/7-360.mp4\"},"
                + "{\"url\":\"https://vod/7-720.mp4\"}]}}}");
        serve("https://vimeo.com/8", "{\"config_url\":\"https:\\/\\/player.vimeo.com\\/video\\/8\\/config\"}");
        serve("https://player.vimeo.com/video/8/config", "{\"request\":{\"files\":{\"progressive\":[]}}}");
        // Of two progressive files the first, 360, is expected, and an empty progressive list
        // gives Parse vimeo error.
        assertEquals("https://vod/7-360.mp4", link(app, "https://vimeo.com/7"));
        assertEquals("Parse vimeo error", link(app, "https://vimeo.com/8"));
    }

    @Test
    public void pinterestReadsVideoListOrOgImageAndFollowsPinIt() {
        String app = "com.pinterest";
        // A pin page is expected to yield video_list.V_720P.url when present, and otherwise the
        // og:image content.
        serve("https://www.pinterest.com/pin/1/", "{\"videos\":{\"video_list\":{\"V_720P\":{\"url\":\"https://v.pinimg.com/1.mp4\"}}}}");
        serve("https://www.pinterest.com/pin/2/", "<meta name=\"og:image\" content=\"https://i.pinimg.com/2.jpg\">");
        // A pin.it short link answers with JSON whose current_url names the full pin page.
        serve("https://pin.it/abc", "{\"current_url\":\"https://www.pinterest.com/pin/2/\"}");
        serve("https://pin.it/def", "{\"current_url\":\"https://www.pinterest.com/pin/2/sent/?invite_code=9\"}");
        serve("https://www.pinterest.com/pin/3/", "<p>none</p>");
        assertEquals("https://v.pinimg.com/1.mp4", link(app, "https://www.pinterest.com/pin/1/"));
        // The link may sit inside other text, while plain text with no link at all gives Pinterest
        // parse error.
        assertEquals("https://i.pinimg.com/2.jpg", link(app, "Look at this https://pin.it/abc"));
        // This current_url adds sent/ and a query, but only /pin/2/ is served, so the expectation
        // needs the sent/ part dropped.
        assertEquals("https://i.pinimg.com/2.jpg", link(app, "https://pin.it/def"));
        assertEquals("Pinterest parse error", link(app, "https://www.pinterest.com/pin/3/"));
        assertEquals("Pinterest parse error", link(app, "no link"));
    }

    @Test
    public void vkReadsOgImageOrTheBestVideoQuality() {
        String app = "com.vkontakte.android";
        // Here the og:image URL is held in a value attribute rather than in content.
        serve("https://vk.com/video1_1", "<meta property=\"og:image\" value=\"https://sun.userapi.com/1.jpg\"/>");
        // Of url240 and url720 the higher, 720, is expected, with \/ unescaped; when only url240
        // is present, that one is expected.
        serve("https://vk.com/video1_2", "{\"url240\":\"https:\\/\\/vkvd.vk\\/240.mp4\",\"url720\":\"https:\\/\\/vkvd.vk\\/720.mp4\"}");
        serve("https://vk.com/video1_3", "{\"url240\":\"https:\\/\\/vkvd.vk\\/240.mp4\"}");
        serve("https://vk.com/video1_4", "<p>private</p>");
        assertEquals("https://sun.userapi.com/1.jpg", link(app, "https://vk.com/video1_1"));
        assertEquals("https://vkvd.vk/720.mp4", link(app, "https://vk.com/video1_2"));
        assertEquals("https://vkvd.vk/240.mp4", link(app, "https://vk.com/video1_3"));
        // A served page without video URLs gives one error text, while the unserved video1_5,
        // answered with a 404, gives another.
        assertEquals("Video Url vk doesn't find", link(app, "https://vk.com/video1_4"));
        assertEquals("Vkontake parse error", link(app, "https://vk.com/video1_5"));
    }

    /**
     * Builds an element whose data-options attribute is JSON written with &quot; quotes, holding
     * the given videos array.
     */
    private static String okOptions(String videos) {
        return "<div data-options=\"{&quot;videos&quot;:[" + videos + "]}\"></div>";
    }

    @Test
    public void odnoklassnikiReadsVideoQualitiesOrThePhoto() {
        String app = "ru.ok.android";
        serve("https://ok.ru/video/1", okOptions("{&quot;name&quot;:&quot;sd&quot;,&quot;url&quot;:&quot;https://vd.mycdn.me/sd.mp4&quot;},"
                + "{&quot;name&quot;:&quot;hd&quot;,&quot;url&quot;:&quot;https://vd.mycdn.me/hd.mp4?a=1\\u0026b=2&quot;}"));
        serve("https://ok.ru/live/2", okOptions("{&quot;name&quot;:&quot;low&quot;,&quot;url&quot;:&quot;https://vd.mycdn.me/low.mp4&quot;}"));
        // An empty videos array gives Odnoklassniki doesn't contain video url.
        serve("https://ok.ru/video/3", okOptions(""));
        serve("https://ok.ru/group/4/topic/5", "<img data-fs-src=\"i.mycdn.me/p.jpg\">");
        assertEquals("https://vd.mycdn.me/hd.mp4?a=1&b=2", link(app, "https://ok.ru/video/1"));
        assertEquals("https://vd.mycdn.me/low.mp4", link(app, "https://ok.ru/live/2"));
        assertEquals("Odnoklassniki doesn't contain video url", link(app, "https://ok.ru/video/3"));
        assertEquals("https://i.mycdn.me/p.jpg", link(app, "https://ok.ru/group/4/topic/5"));
        // The group page is not served, so the 404 gives Odnoklassniki parse error.
        assertEquals("Odnoklassniki parse error", link(app, "https://ok.ru/group/6"));
    }

    @Test
    public void twitchTurnsTheClipThumbnailIntoItsVideo() {
        String app = "tv.twitch.android.app";
        // The clip's API record is served under the clip slug. Its medium thumbnail,
        // AT-1-preview-480x272.jpg, is expected to become AT-1.mp4, the -preview-... suffix
        // swapped for .mp4.
        serve("https://api.twitch.tv/kraken/clips/Funny", "{\"thumbnails\":{\"medium\":\"https://clips-media.twitch.tv/AT-1-preview-480x272.jpg\"}}");
        // The slug Funny comes from either link form: clips.twitch.tv/<slug> with a query, or
        // /<channel>/clip/<slug>.
        assertEquals("https://clips-media.twitch.tv/AT-1.mp4", link(app, "https://clips.twitch.tv/Funny?tt_medium=x"));
        assertEquals("https://clips-media.twitch.tv/AT-1.mp4", link(app, "https://www.twitch.tv/someone/clip/Funny"));
        // No record is served for Missing, so the 404 gives Twitch parse Error.
        assertEquals("Twitch parse Error", link(app, "https://clips.twitch.tv/Missing"));
    }
}
