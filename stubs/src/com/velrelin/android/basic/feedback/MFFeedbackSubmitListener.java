/*
 * Stand-in for the maker's feedback SDK (stubs/): the outcome of MFFeedbackService.submit, on its
 * worker thread.
 */
package com.velrelin.android.basic.feedback;

public interface MFFeedbackSubmitListener {

    void onSubmitFailed();

    void onSubmitSucceeded(MFFeedback feedback);
}
