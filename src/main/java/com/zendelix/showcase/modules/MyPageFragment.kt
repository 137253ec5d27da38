package com.zendelix.showcase.modules

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.zendelix.showcase.framework.BaseContentFragment
import com.zendelix.showcase.mapdata.UserRepository
import de.alpstein.alpregio.Trentino.R

/** The signed-in user's own page in the community (the app page "community"). */
class MyPageFragment : BaseContentFragment() {

    object FACTORY {
        @JvmStatic
        fun create(): MyPageFragment = MyPageFragment().apply {
            arguments = Bundle().apply { putString(BaseModuleFragment.PAGE, "community") }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val toolbar = Toolbar(inflater.context).apply { setTitle(R.string.my_page) }
        val name = TextView(inflater.context).apply { id = R.id.my_page_user_name }
        UserRepository.userLiveData(this).observe(safeViewLifecycleOwner) { name.text = it?.title }
        setToolbar(toolbar)
        return LinearLayout(inflater.context).apply {
            orientation = LinearLayout.VERTICAL
            addView(toolbar)
            addView(name)
        }
    }
}
