package b.d.a.notifications;

import a.m.n;
import a.m.t;

public class NotificationsViewModel extends t {

    public n<String> text;

    public NotificationsViewModel() {
        text = new n<String>();
        text.h("This is notifications fragment");
    }
}
