/*
 * Ties a zone id to the suggestion chosen for it and the downloaded video file, and plays that
 * video. show builds a full-screen dialog holding a VideoView on the UI thread. The dismiss and
 * completion listeners share one AtomicBoolean, so whichever fires first decides the outcome. A
 * dismissal at once reports a show that did not complete; a completion dismisses the dialog and
 * calls ApiClient.getReward, whose answer or failure reports a completed show through
 * AdDispatcher.
 */
package ir.tapsell.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import ir.tapsell.sdk.dispatch.AdDispatcher;
import ir.tapsell.sdk.model.SuggestionIds;
import ir.tapsell.sdk.network.request.ApiCallback;
import ir.tapsell.sdk.network.request.ApiClient;
import ir.tapsell.sdk.network.response.RewardResponse;
import ir.tapsell.sdk.network.response.suggestion.SuggestionItem;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A loaded ad: the suggestion the ad server chose for a zone and its cached video.
 */
public class TapsellAd {
  /**
   * Used only in the dispatcher notices, so that the show outcome reaches the zone that loaded
   * this ad.
   */
  private final String zoneId;
  private final SuggestionItem suggestion;
  private final File videoFile;

  public TapsellAd(String zoneId, SuggestionItem suggestion, File videoFile) {
    this.zoneId = zoneId;
    this.suggestion = suggestion;
    this.videoFile = videoFile;
  }

  public SuggestionItem getSuggestion() {
    return suggestion;
  }

  public File getVideoFile() {
    return videoFile;
  }

  /**
   * The suggestion id as text, or null when the suggestion has none.
   */
  public String getId() {
    // This text is the ad id that engine platforms receive and the suggestionId sent in the reward
    // request.
    return suggestion.getId() == null ? null : suggestion.getId().toString();
  }

  /**
   * Plays the video full screen on the UI thread and marks the suggestion seen. Exactly one
   * show-finished notice follows: completed with the server's reward once the video ends, or
   * neither when the ad is closed before.
   */
  public void show(final Activity activity, final TapsellShowOptions options) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Recorded as seen before the dialog appears, so the record holds even when the ad is
        // closed at once.
        TapsellConfig.getInstance().addSeenSuggestion(activity, SuggestionIds.fromResponse(suggestion));
        final AtomicBoolean finished = new AtomicBoolean(false);
        // Kept so the dismiss listener can restore the orientation the activity had before the ad.
        final int previousOrientation = activity.getRequestedOrientation();
        activity.setRequestedOrientation(options.getRotationMode());

        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        final VideoView videoView = new VideoView(activity);
        dialog.setContentView(videoView);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (options.isImmersiveMode()) {
          dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
              | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        // A cancel by back goes through the dismiss listener, so it counts as a show that did not
        // complete.
        dialog.setCancelable(!options.isBackDisabled());
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialogInterface) {
            // Restored on every dismissal, including the one the completion listener triggers.
            activity.setRequestedOrientation(previousOrientation);
            // Completion claims the flag before it calls dismiss. The dismissal it causes
            // therefore sends nothing, and the completed notice comes from requestReward instead.
            if (finished.compareAndSet(false, true)) {
              AdDispatcher.getInstance().notifyShowFinished(zoneId, TapsellAd.this, false, false);
            }
          }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
          @Override
          public void onCompletion(MediaPlayer mediaPlayer) {
            // When the user closed the ad first, the flag is already taken and this later
            // completion is ignored.
            if (finished.compareAndSet(false, true)) {
              dialog.dismiss();
              requestReward(activity);
            }
          }
        });
        videoView.setVideoPath(videoFile.getAbsolutePath());
        dialog.show();
        videoView.start();
      }
    });
  }

  private void requestReward(Activity activity) {
    Map<String, String> body = new HashMap<>();
    // getId can be null, which puts a null value into the body.
    body.put("suggestionId", getId());
    ApiClient.getReward(activity.getApplicationContext(), new ApiCallback<RewardResponse>() {
      @Override
      public void onSuccess(RewardResponse response) {
        // Only an explicit true counts. A null response, or a null or false rewarded field, gives
        // not rewarded.
        boolean rewarded = response != null && Boolean.TRUE.equals(response.getRewarded());
        AdDispatcher.getInstance().notifyShowFinished(zoneId, TapsellAd.this, true, rewarded);
      }

      @Override
      public void onError(Throwable throwable) {
        // A failed reward request still reports a completed show, only without reward, so a
        // completed video always gets its notice.
        AdDispatcher.getInstance().notifyShowFinished(zoneId, TapsellAd.this, true, false);
      }

      @Override
      public void onFinish() {
      }
    }, body);
  }
}
