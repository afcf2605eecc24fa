/*
 * Keeps the home screen's text in LiveData, set to a fixed placeholder, plus a public counter that
 * starts at zero.
 */
package b.d.a.home;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class HomeViewModel extends ViewModel {

    public int counter=0;
    public MutableLiveData<String> text;

    public HomeViewModel() {
        text = new MutableLiveData<String>();
        text.setValue("This is home fragment");
    }
}
