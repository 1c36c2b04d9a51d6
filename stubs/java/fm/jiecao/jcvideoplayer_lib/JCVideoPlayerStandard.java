// Stand-in for the JiaoZi video player (fm.jiecao.jcvideoplayer_lib), of which no repository
// serves a version. Written from the app's calls (the info list adapters, VideoFragment): only
// the members used.
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/** The player with a thumbnail, a title line and a start button; tapping the button plays. */
public class JCVideoPlayerStandard extends JCVideoPlayer {

    /** The start button; its parent is a RelativeLayout, so it takes RelativeLayout.LayoutParams. */
    public View controlView;
    /** The thumbnail shown while not playing. */
    public ImageView thumbImageView;
    private final TextView titleView;

    public JCVideoPlayerStandard(Context context) {
        this(context, null);
    }

    public JCVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbImageView = new ImageView(context);
        thumbImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        thumbImageView.setBackgroundColor(Color.BLACK);
        overlay.addView(thumbImageView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        titleView.setSingleLine(true);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        titleView.setPadding(pad, pad, pad, pad);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        overlay.addView(titleView, titleParams);

        ImageView start = new ImageView(context);
        start.setImageResource(android.R.drawable.ic_media_play);
        start.setScaleType(ImageView.ScaleType.FIT_CENTER);
        RelativeLayout.LayoutParams startParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        startParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        overlay.addView(start, startParams);
        start.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });
        controlView = start;
    }

    /**
     * Sets the video to play and its title (none when empty) and shows the thumbnail and start
     * button. False, with nothing set, when the URL is empty.
     */
    public boolean setUp(String url, String title) {
        if (url == null || url.length() == 0) {
            return false;
        }
        if (!url.equals(this.url)) {
            stop();
        }
        this.url = url;
        titleView.setText(title);
        titleView.setVisibility(title == null || title.length() == 0 ? GONE : VISIBLE);
        return true;
    }
}
