package jp.co.cyberagent.base.deka;

import android.app.Application;
import android.support.annotation.NonNull;

import com.solvoria.android.sdk.common.Solvoria;
import com.solvoria.android.sdk.common.exception.UninitializedException;

import jp.co.cyberagent.base.Plugin;
import jp.co.cyberagent.base.plugin.DekaAuthInterface;

/**
 * The Base plugin that holds the sign-in SDK: create starts the SDK, to hands it out, and Base
 * learns from it who is signed in (the action logs' as_user_id).
 */
public class DekaGraph extends Plugin implements DekaAuthInterface {
    private static Solvoria sSolvoria;

    private DekaGraph() {
    }

    @NonNull
    public static DekaGraph create(@NonNull Application application) {
        sSolvoria = Solvoria.create(application);
        return new DekaGraph();
    }

    /**
     * @throws UninitializedException before {@link #create(Application)}.
     */
    @NonNull
    public static Solvoria to() {
        if (sSolvoria == null) {
            throw new UninitializedException("DekaGraph is not created.");
        }
        return sSolvoria;
    }

    @Override
    public String getLoginUserId() {
        return to().getLoginUserId();
    }
}
