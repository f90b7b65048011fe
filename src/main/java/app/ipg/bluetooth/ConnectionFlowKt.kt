package app.ipg.bluetooth

import androidx.fragment.app.Fragment
import app.ipg.flow.FlowHost
import com.garteren.library.android.ipg.activity.IpgActivity

/**
 * Returns the [IpgActivity] for the [Fragment], or null if its activity is not one.
 */
val Fragment.connectionFlow: FlowHost?
    get() = activity as? IpgActivity
