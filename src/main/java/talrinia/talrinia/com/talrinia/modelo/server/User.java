package talrinia.talrinia.com.talrinia.modelo.server;

import java.io.Serializable;

/**
 * The user being reported, as ReportUserActivity receives it in its "user" extra: the id the report
 * names and the name the screen shows.
 */
public class User implements Serializable {

    public Long userId;
    public String visualName;

    public User(Long userId, String visualName) {
        this.userId = userId;
        this.visualName = visualName;
    }

    public Long getUserId() {
        return userId;
    }

    public String getVisualName() {
        return visualName;
    }
}
