/*
 * Keeps the dashboard screen's text in LiveData, set to a fixed placeholder when the model is
 * created.
 */
package b.d.a.dashboard;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class DashboardViewModel extends ViewModel {

    public MutableLiveData<String> text;

    public DashboardViewModel() {
        text = new MutableLiveData<String>();
        text.setValue("This is dashboard fragment");
    }
}
