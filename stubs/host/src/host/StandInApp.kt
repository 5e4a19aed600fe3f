// Host stand-in (Robolectric counts as the Android host here): the application object of the start and
// the tests. It puts the app's own setting, the cache key update_api, in place and then runs the app's
// App.onCreate, so the app talks to the backend stand-in in stubs/backend and never to the fixed IP in API.kt.
package host

import android.app.Application
import com.blankj.utilcode.util.CacheDiskUtils
import com.blankj.utilcode.util.Utils
import com.meldavan.container.App
import org.robolectric.shadows.ShadowProcess

class StandInApp : Application() {
    override fun onCreate() {
        super.onCreate()
        ShadowProcess.setPid(ProcessHandle.current().pid().toInt()) // utilcodex reads /proc/<pid>/cmdline
        Utils.init(this)
        CacheDiskUtils.getInstance("cache").put("update_api", System.getProperty("update_api", RELEASE_URL))
        App().onCreate()
    }

    companion object {
        const val RELEASE_URL = "http://127.0.0.1/gov/api/download?cate_id=33&platform=2&update_method=2"
    }
}
