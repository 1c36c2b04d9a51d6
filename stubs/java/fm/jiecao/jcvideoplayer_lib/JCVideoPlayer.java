// Stand-in for the JiaoZi video player (fm.jiecao.jcvideoplayer_lib), of which no repository
// serves a version. Written from the app's calls (InfoListFragment, the info list adapters,
// VideoFragment): only the members used. Plays with the platform's VideoView.
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import java.lang.ref.WeakReference;

/** A player view: a VideoView under an overlay that is shown while nothing plays. */
public class JCVideoPlayer extends FrameLayout {

    /** Only one player plays at a time. */
    private static WeakReference<JCVideoPlayer> current;

    protected final VideoView videoView;
    /** Shown while stopped; JCVideoPlayerStandard puts its thumbnail and start button here. */
    protected final RelativeLayout overlay;
    protected String url = "";

    public JCVideoPlayer(Context context) {
        this(context, null);
    }

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        overlay = new RelativeLayout(context);
        addView(overlay, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stop();
            }
        });
    }

    /** Stops whichever player is playing and shows its overlay again. */
    public static void releaseAllVideos() {
        JCVideoPlayer player = current == null ? null : current.get();
        if (player != null) {
            player.stop();
        }
    }

    /** Plays the URL given to setUp, stopping any other player first. */
    protected void play() {
        if (url == null || url.length() == 0) {
            return;
        }
        releaseAllVideos();
        current = new WeakReference<JCVideoPlayer>(this);
        overlay.setVisibility(GONE);
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
    }

    protected void stop() {
        videoView.stopPlayback();
        overlay.setVisibility(VISIBLE);
        if (current != null && current.get() == this) {
            current = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (current != null && current.get() == this) {
            stop();
        }
        super.onDetachedFromWindow();
    }
}
