package b.d.a.home;

import a.m.n;
import a.m.t;

public class HomeViewModel extends t {

    public int counter=0;
    public n<String> text;

    public HomeViewModel() {
        text = new n<String>();
        text.h("This is home fragment");
    }
}
