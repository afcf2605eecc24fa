/*
 * Keeps the notifications screen's text in LiveData, set to a fixed placeholder when the model is
 * created.
 */
package b.d.a.notifications;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class NotificationsViewModel extends ViewModel {

    public MutableLiveData<String> text;

    public NotificationsViewModel() {
        text = new MutableLiveData<String>();
        text.setValue("This is notifications fragment");
    }
}
