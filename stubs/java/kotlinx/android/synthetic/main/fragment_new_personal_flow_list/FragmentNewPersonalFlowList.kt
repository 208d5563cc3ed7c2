// Stand-in for what the kotlin-android-extensions plugin (gone since Kotlin 1.8) generated for the
// layout fragment_new_personal_flow_list: its views as properties of the fragment that shows it.
package kotlinx.android.synthetic.main.fragment_new_personal_flow_list

import android.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import com.quamedex.dofuncarhelp.main.R

val Fragment.back_tv: View get() = view!!.findViewById<View>(R.id.back_tv)!!
val Fragment.relativeLayout_backGround: View get() = view!!.findViewById<View>(R.id.relativeLayout_backGround)!!
val Fragment.flow_buy_recyclerView: RecyclerView get() = view!!.findViewById<RecyclerView>(R.id.flow_buy_recyclerView)!!
