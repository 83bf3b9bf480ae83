package com.brivibex.ket.marketinsight.revamp

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import insight.MarketTalkDataItem
import app.ui.KeCommonFragment
import com.brivibex.ket.CustomResponseHandler
import com.brivibex.ket.R
import com.brivibex.ket.account.AccountDetails
import com.brivibex.ket.marketinsight.revamp.Bookmark.viewmodel.SharedViewModel
import com.brivibex.parser.util.RequestInfo
import java.util.Hashtable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HomeFragment : KeCommonFragment() {
    private var newsPosition: Int = 0
    private var page: Int = 0
    private val prefs = MIPreference.getInstance()

    private lateinit var descriptionItems: List<MarketTalkDataItem>
    private var descriptionItemsTitle: String = ""
    private lateinit var bookmarkRecords: ArrayList<Hashtable<String, Any>>

    private lateinit var forYouAdapter: ForYouRecyclerviewAdapter

    private var latestItem: List<MarketTalkDataItem> = ArrayList()
    private val forYouItems3: ArrayList<MarketTalkDataItem> = ArrayList()
    private lateinit var viewModel: SharedViewModel
    private lateinit var loader: CustomResponseHandler


    override fun onRawResponse(response: String?, handler: RequestInfo?) {
        // Any raw response clears the stored login status before the base handler processes it.
        AccountDetails.getInstance(context).setLoginStatus(false)
        super.onRawResponse(response, handler)
    }

    private lateinit var ICustomProgressBar: SelectionListener

    override fun onAttach(context: Context) {
        // The host activity must implement SelectionListener, or this cast throws
        // ClassCastException when the fragment attaches.
        ICustomProgressBar = context as SelectionListener
        super.onAttach(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.layout_home, container, false)
        val provider: ViewModelProvider.AndroidViewModelFactory =
            ViewModelProvider.AndroidViewModelFactory.getInstance(
                requireActivity().application
            )

        // Scoped to this fragment, not the activity, so the instance is not shared with sibling
        // fragments.
        viewModel =
            ViewModelProvider(this, provider).get(SharedViewModel::class.java)

        bindViews(view)
        refreshAll()
        loader = CustomResponseHandler(this, context)
        resetLoadingState()
        return view
    }

    private lateinit var forYouCard: CardView
    private lateinit var latestCard: CardView

    private lateinit var headerTitle: TextView
    private lateinit var forYouRecycler: RecyclerView
    private lateinit var prevButton: ImageButton
    private lateinit var dateText: TextView
    private lateinit var categoryView: TextView
    private lateinit var changeText: TextView
    private lateinit var countText: TextView
    private lateinit var footerView: TextView
    private lateinit var forYouPriceView: TextView
    private lateinit var forYouRecyclerView: RecyclerView


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()

        // Bookmark lookups run off the main thread; the UI refresh is posted back to Main.
        CoroutineScope(Dispatchers.IO).launch {
            if (latestItem.isNotEmpty()) {
                viewModel
                    .isBookmarkExist(latestItem[0].docId)
                    .also { setForYouVisible(this@HomeFragment, it) }

                // Index 0 sets the for-you bookmark state and index 1 the news one, so this step
                // reads the second item whenever the list is non-empty.
                viewModel
                    .isBookmarkExist(latestItem[1].docId)
                    .also { setNewsVisible(this@HomeFragment, it) }

                // Runs only after both bookmark lookups finish, so the refresh sees both
                // visibility updates.
                withContext(Dispatchers.Main) { onResumeRefresh(this@HomeFragment) }
            }
        }
        // Accessing an unset lateinit throws, so the adapter is refreshed only once it has been
        // created.
        if (this::forYouAdapter.isInitialized) {
            forYouAdapter.notifyDataSetChanged()  // Notify the adapter to refresh the view.
        }

    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saving state also tells the host to cancel its progress indicator.
        ICustomProgressBar.onCancelled()

    }

}
