/*
 * Click handler that records on the enclosing video view's campaign which kind of view was
 * clicked, then picks one of two actions on that view from the campaign's reward template code.
 */
package com.mbridge.msdk.video.module;

import android.view.View;
import android.widget.TextView;

import com.mbridge.msdk.widget.ViewClickListener;

final class MBridgeVideoView$12$1 extends ViewClickListener {
   // Enclosing listener instance
   final MBridgeVideoView$12 this$1;

   MBridgeVideoView$12$1(MBridgeVideoView$12 outer) {
      super();
      this.this$1 = outer;
   }

   @Override
   protected final void onViewClick(View view) {
      // Text views report click source 1, any other view reports 2
      if(view instanceof TextView) {
         this.this$1.this$0.campaign.setTriggerClickSource(1);
      } else {
         this.this$1.this$0.campaign.setTriggerClickSource(2);
      }

      // Without a reward template mode, the code check is skipped and the "video_play_click"
      // branch runs; only code 902 takes the first branch.
      if(this.this$1.this$0.campaign.getRewardTemplateMode() != null && this.this$1.this$0.campaign.getRewardTemplateMode().getTemplateCode() == 902) {
         MBridgeVideoView.access$18900(this.this$1.this$0);
      } else {
         MBridgeVideoView.access$19000(this.this$1.this$0, "video_play_click");
      }
   }
}
