/*
 * Stand-in for the maker's feedback SDK (stubs/): what MFFeedbackService.update reports, on its
 * worker thread.
 */
package com.velrelin.android.basic.feedback;

import java.util.List;

public interface MFFeedbackReplyListener {

    void onDetectedNewReplies(List<MFFeedback> newReplies);

    void onDetectedNothing();
}
