package b.d.a.dashboard;

import a.m.n;
import a.m.t;

public class DashboardViewModel extends t {

    public n<String> text;

    public DashboardViewModel() {
        text = new n<String>();
        text.h("This is dashboard fragment");
    }
}
