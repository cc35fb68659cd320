/*
 * Plays live TV channels full screen and lays an info overlay with channel number, name, logo and
 * current and next guide entries over the video. Remote keys reach onKeyUp, which routes digits
 * into a typed channel number and up/down into zapping, left/enter into the side menu and right
 * into paging the guide. Channel changes pass through playChannel, which records the channel and
 * hands the start to ConfigHolder on the IO dispatcher, while the view model's flows feed the
 * guide, token and menu back into the views. The player is released on pause, stop, destroy and
 * the exit dialog, and the released flag makes onResume or a cancelled exit dialog play the
 * channel again. The overlay views exist only after onCreateView has built them, so most methods
 * assume that has run.
 */
package app.player

import android.app.AlertDialog
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.addCallback
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.internal.StabilityInferred
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.media3.common.AudioAttributes
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter
import androidx.media3.ui.PlayerView
import androidx.viewbinding.ViewBindings

import adapter.OnCategoryClickListener
import app.channel.click.OnChannelClickListener
import binding.PlayerBinding
import br.cdn.tv.br.stbnative.R
import br.cdn.tv.br.stbnative.data.mapper.toChannelDTO
import br.cdn.tv.br.stbnative.data.mapper.toChannelData
import br.cdn.tv.br.stbnative.data.repository.VodService
import br.cdn.tv.br.stbnative.presentation.MainActivity
import br.cdn.tv.br.stbnative.presentation.MainViewModel
import br.cdn.tv.br.stbnative.presentation.auth.renew.AuthRenewResponseDTO
import br.cdn.tv.br.stbnative.presentation.channel.ChannelPlayerBroadcastReceiver
import br.cdn.tv.br.stbnative.presentation.channel.PlayerViewModel
import br.cdn.tv.br.stbnative.presentation.channel.data.Categories
import br.cdn.tv.br.stbnative.presentation.channel.data.ChannelDTO
import br.cdn.tv.br.stbnative.presentation.channel.data.ChannelData
import br.cdn.tv.br.stbnative.presentation.channel.data.Epg
import br.cdn.tv.br.stbnative.presentation.drm.DrmViewModel
import br.cdn.tv.br.stbnative.presentation.profile.language.LocaleHelper
import br.cdn.tv.br.stbnative.utils.Config
import br.cdn.tv.br.stbnative.utils.Event
import br.cdn.tv.br.stbnative.utils.PrefUtil
import br.cdn.tv.br.stbnative.utils.config.PropertiesEnum
import coil.load
import dialog.ErrorDialog
import renderer.CustomRenderersFactory
import app.confirmemail.ui.ConfirmCountdownTimer
import util.ContextUtils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.json.JSONException

/**
 * Fragment that owns the ExoPlayer, the hand-built overlay and the remote-key handling; it also
 * receives category and channel clicks from the main activity's menu.
 */
@StabilityInferred(parameters = 0)
@UnstableApi
class PlayerFragment : InjectableFragment(), OnCategoryClickListener, OnChannelClickListener {

    /**
     * Assigned from the binding inside onCreateView's first-build block, so it is unset until the
     * view exists.
     */
    lateinit var progressBar: ProgressBar
    var statusText: TextView? = null
    /**
     * Set by the first onResume; once true, onCreateView skips building the player and overlay,
     * and onResume skips its one-time setup.
     */
    var resumed: Boolean = false
    var channelNameView: TextView? = null
    var channelNumberView: TextView? = null
    var currentProgramTitleView: TextView? = null
    var channelLogoView: ImageView? = null
    var currentStartView: TextView? = null
    var currentEndView: TextView? = null
    var currentTitleView: TextView? = null
    var nextStartView: TextView? = null
    var nextEndView: TextView? = null
    var nextTitleView: TextView? = null
    /**
     * Shows the digits typed so far; it is hidden again whenever number entry ends or is
     * cancelled.
     */
    var channelInputView: TextView? = null
    var toast: Toast? = null
    var infoOverlay: LinearLayout? = null
    var epgPanel: LinearLayout? = null
    var currentRow: LinearLayout? = null
    var nextRow: LinearLayout? = null
    var programListLayout: LinearLayout? = null
    /**
     * Timer that ends the info overlay after 11000 ms; hideOverlay and every new showChannelInfo
     * cancel it first.
     */
    var overlayTimer: ChannelCountdownTimer? = null
    /**
     * Restarted with 5000 ms on each typed digit, so the wait counts from the last key.
     */
    var channelInputTimer: ConfirmCountdownTimer? = null
    /**
     * Pending zap started by zapCurrentChannel; while it is non-null, Enter cancels it and opens
     * the menu instead of its normal path.
     */
    var zapTimer: CountDownTimer? = null
    var errorDialogTimer: CountDownTimer? = null
    @JvmField
    var token: String? = null
    var baseUrl: String? = null
    /**
     * Read from the "rtoken" preference in onCreate, becoming an empty string when the preference
     * is missing.
     */
    lateinit var refreshToken: String
    var parentalCode: String? = null
    /**
     * True while the user is typing a channel number; onKeyUp then handles only Back, Enter,
     * centre and digits.
     */
    var numericInputActive: Boolean = false
    var economic: Boolean = false
    /**
     * Pairs the EventBus registration with the local broadcast receiver, so onPause undoes and
     * onResume redoes both exactly once.
     */
    var eventBusRegistered: Boolean = false
    var errorDialogShown: Boolean = false
    var exitDialog: AlertDialog? = null
    var parentalDialog: AlertDialog? = null
    var errorDialog: AlertDialog? = null
    /**
     * Rebuilt by initPlayer, which releases the previous instance first.
     */
    lateinit var exoPlayer: ExoPlayer
    lateinit var exoView: PlayerView
    /**
     * Assigned in onCreate only when a "userData" object is stored; onCreateView, fetchEpg and the
     * rating read it, so that preference must hold one before the view is built.
     */
    lateinit var authResponse: AuthRenewResponseDTO
    lateinit var playerBinding: PlayerBinding
    var currentChannelId: Int = 0
    @Volatile
    var released = false
    var currentChannel: ChannelDTO? = null
    var rapidPress: Boolean = false
    var selectedCategory: Categories? = null
    var categoryState: Categories? = null
    /**
     * -1 means no index has been chosen.
     */
    var selectedIndex: Int = -1
    var ready: Boolean = false
    var pinVerified: Boolean = false
    lateinit var mainActivity: MainActivity
    var inputDigits: Int = 0
    var channelSnapshot: List<ChannelData>? = null
    @JvmField
    var expireTime: Long = 0
    /**
     * Delay passed to refreshSession; it stays 0 until onCreateView derives it from the token's
     * expiry.
     */
    var tokenRefreshDelay: Long = 0
    @JvmField
    var lastChannelEnabled: Boolean = false
    var lastUpdateTime: Long = 0L
    var retryCount: Int = 0
    /**
     * Time of the key press before lastKeyTime; the up key compares the two to decide between a
     * direct switch and a zap.
     */
    var previousKeyTime: Long = 0L
    var lastKeyTime: Long = 0
    var channelChanging: Boolean = false
    val playerViewModel by viewModels<PlayerViewModel>()
    val drmViewModel by viewModels<DrmViewModel>()
    val mainViewModel by activityViewModels<MainViewModel>()
    /**
     * Handler on the main looper, created on first use only.
     */
    val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * Default rating until onCreateView copies the rating from the stored authorization.
     */
    var rating: Int = 16
    var lastCategoryName: String = ""
    var overlayVisible: Boolean = true
    @JvmField
    var started: Boolean = true
    val channelReceiver = ChannelPlayerBroadcastReceiver()
    var channelItems: List<ChannelData> = emptyList()
    /**
     * Text of the overlay's page title view (id 1); it toggles between the stream title and the
     * guide title as the guide is paged.
     */
    var pageLabel: String = ""
    var categoryItems: List<Categories> = emptyList()
    var userName: String? = ""
    var currentChannelName: String = ""
    var initialLoad: Boolean = true
    /**
     * Separate from initialLoad, which controls the one-time menu fill on the first left or Enter
     * key.
     */
    var firstLoad: Boolean = true
    /**
     * Name of the first category with the channel list captured in onCreateView.
     */
    var categoryChannels: Pair<String, List<ChannelData>> = Pair("", emptyList())
    var programSubtitle: String = ""
    /**
     * One listener instance, so initPlayer can remove from the old player exactly what it added.
     */
    val playerListener = PlayerListener(this)
    var infoOverlayFading: Boolean = false
    var channelLoaded: Boolean = false
    var hasStarted: Boolean = false
    var pendingFlag: Boolean = false
    var parpass: String = ""
    @JvmField
    var lastEventTime: Long = 0
    /**
     * Built on first access from a DataSourceFactoryProvider given this fragment.
     */
    val lazyInit by lazy(DataSourceFactoryProvider(this))

    // Refreshes the main activity's channel menu with the current category when it is closed
    fun updateChannelMenu() {
        // Skips the push while the channel list is open, so the list is not replaced under the
        // user, and when the view model holds no channels.
        if (!mainActivity.isChannelListOpen && playerViewModel.channelListState.value.second.isNotEmpty()) {
            val (name, channels) = playerViewModel.channelListState.value
            mainActivity.showChannels(channels, name, this)
            mainActivity.setChannels(name, channels)
            // Writes the same pair back to the view model, keeping it matched to what the menu now
            // shows.
            playerViewModel.setChannels(name, channels)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The cast with !! throws unless the fragment sits inside MainActivity, which every later
        // menu call needs.
        mainActivity = (ContextUtils.getActivity(context) as? MainActivity)!!

        refreshToken = getPref().getString("rtoken", "") ?: ""

        userName = getPref().getString("userName", "")

        pageLabel = getString(R.string.app_stream_title).uppercase(Locale.ROOT)

        val authResponseDTO = PrefUtil.getObjectFromSharedPreferences(getPref(), "userData", AuthRenewResponseDTO::class.java)
        if (authResponseDTO != null) { authResponse = authResponseDTO }

        // Starts from an empty view model state before the view reads channels and categories from
        // it.
        playerViewModel.resetState()

        // Tied to the fragment's lifecycle and enabled at once, so Back shows the exit dialog; the
        // drawer callback added in onViewCreated is added later and takes precedence while
        // enabled.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            showExitDialog()
        }.isEnabled = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val view = inflater.inflate(R.layout.fragment_player, container, false)

        val epgChannelTitleTextView = ViewBindings.findChildViewById<TextView>(view, R.id.epg_bg)
        val epgContainer = ViewBindings.findChildViewById<LinearLayout>(view, R.id.epg_container)
        //Media Player component
        val playerView = ViewBindings.findChildViewById<PlayerView>(view, R.id.video_view)
        val progressBarView = ViewBindings.findChildViewById<ProgressBar>(view, R.id.progress_bg)
        val statusMessageTextView = ViewBindings.findChildViewById<TextView>(view, R.id.status)
        //Throw an error if a component is missing
        val missingId = when {
            epgChannelTitleTextView == null -> R.id.epg_bg
            epgContainer == null -> R.id.epg_container
            playerView == null -> R.id.video_view
            progressBarView == null -> R.id.progress_bg
            statusMessageTextView == null -> R.id.status
            else -> 0
        }
        // The layout must hold all five views; failing fast here keeps every later binding access
        // non-null.
        if (epgChannelTitleTextView == null || epgContainer == null || playerView == null || progressBarView == null || statusMessageTextView == null) {
            val resourceName = view.resources.getResourceName(missingId)
            throw NullPointerException("Missing required view with ID: $resourceName")
        }
        // Store references to the views in the our PlayerBinding instance
        playerBinding = PlayerBinding(
            view as ConstraintLayout,
            epgChannelTitleTextView,
            epgContainer,
            playerView,
            progressBarView,
            statusMessageTextView
        )

        // Force horizontal screen orientation
        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

        // Runs before tokenRefreshDelay is computed below, so on the first build the delay is 0
        // and the token is fetched at once.
        refreshSession(tokenRefreshDelay)
        channelItems = mainActivity.channelViewModel.channelListState.value
        categoryItems = mainActivity.channelViewModel.categoryListState.value
        // Seeds the view model with the first category's name and the main activity's full channel
        // list; with no categories the name is empty.
        playerViewModel.setChannels(categoryItems.firstOrNull()?.name ?: "",
            channelItems
        )
        playerViewModel.setCategories(categoryItems)
        if (categoryItems.isNotEmpty()) {
            val item = categoryItems.first().name
            val list = channelItems
            categoryChannels = Pair(item, list)
        }
        // The whole overlay is built once; later onCreateView calls after the first resume reuse
        // the fields already set.
        if (!resumed) {
            exoView = playerBinding.playerView
            exoView.requestFocus()
            statusText = playerBinding.statusText
            progressBar = playerBinding.progressBar
            val overlayContainer = playerBinding.overlayContainer
            // exoView is assigned just above, and initPlayer needs it to attach the new player.
            initPlayer()
            channelNameView = TextView(requireContext()).apply { setTextColor(Color.parseColor("#ffffff")) }
            channelNameView!!.textSize = 25f
            channelNameView!!.typeface = Typeface.createFromAsset(requireActivity().getAssets(), "open_sans.ttf")
            channelNameView!!.setPadding(25, 5, 0, 5)
            channelNameView!!.isSingleLine = true
            channelNameView!!.ellipsize = TextUtils.TruncateAt.END
            channelNumberView = TextView(requireContext()).apply { setTextColor(Color.parseColor("#ffffff")) }
            channelNumberView!!.textSize = 25f
            channelNumberView!!.typeface = Typeface.createFromAsset(requireActivity().getAssets(), "open_sans.ttf")
            channelNumberView!!.setPadding(25, 5, 25, 5)
            channelNumberView!!.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            channelNumberView!!.gravity = Gravity.START
            channelLogoView = ImageView(requireContext()).apply {
                layoutParams = RelativeLayout.LayoutParams(150, 100)
            }
            // Overrides the START gravity set a few lines earlier.
            channelNumberView!!.gravity = Gravity.RIGHT
            //Title
            currentProgramTitleView = TextView(requireContext()).apply { setTextColor(Color.parseColor("#ffffff")) }
            currentProgramTitleView!!.textSize = 15f
            currentProgramTitleView!!.typeface = Typeface.createFromAsset(requireActivity().getAssets(), "open_sans.ttf")
            currentProgramTitleView!!.setPadding(25, 5, 25, 5)
            currentProgramTitleView!!.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            currentProgramTitleView!!.gravity = Gravity.START
            // Separator placed between the channel number and name in the title row.
            val currentProgramSeparatorView = TextView(requireContext()).apply { setTextColor(Color.parseColor("#9fbfdf")) }
            currentProgramSeparatorView.textSize = 25f
            currentProgramSeparatorView.typeface = Typeface.createFromAsset(requireActivity().getAssets(), "open_sans.ttf")
            currentProgramSeparatorView.text = " - "
            val dynamicSpaceView = TextView(requireContext()).apply { setTextColor(Color.parseColor("#9fbfdf")) }
            dynamicSpaceView.layoutParams = RelativeLayout.LayoutParams(50, 50)
            // Top row of the overlay: a 50x50 spacer, the 150x100 logo, then a vertical block of
            // the number-name row over the program title.
            programListLayout = LinearLayout(requireContext())
            val titleLayout = LinearLayout(requireContext())
            val nroTitleLayout = LinearLayout(requireContext())
            nroTitleLayout.addView(channelNumberView)
            nroTitleLayout.addView(currentProgramSeparatorView)
            nroTitleLayout.addView(channelNameView)
            nroTitleLayout.orientation = LinearLayout.HORIZONTAL
            val programTitleLayout = LinearLayout(requireContext())
            programTitleLayout.addView(currentProgramTitleView)
            programTitleLayout.orientation = LinearLayout.HORIZONTAL
            titleLayout.addView(nroTitleLayout)
            titleLayout.addView(programTitleLayout)
            titleLayout.orientation = LinearLayout.VERTICAL
            programListLayout!!.addView(dynamicSpaceView)
            programListLayout!!.addView(channelLogoView)
            programListLayout!!.addView(titleLayout)
            programListLayout!!.orientation = LinearLayout.HORIZONTAL
            programListLayout!!.setPadding(25, 0, 0, 25)
            currentStartView = TextView(requireContext()).apply { setTextColor(Color.parseColor("#ffffff")) }
            currentStartView!!.textSize = 15f
            currentStartView!!.typeface = Typeface.createFromAsset(requireActivity().getAssets(), "open_sans.ttf")
            currentStartView!!.typeface = Typeface.createFromAsset(requireActivity().getAssets(), "open_sans.ttf")
            currentStartView!!.setPadding(0, 0, 0, 5)
            currentStartView!!.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            currentStartView!!.gravity = Gravity.LEFT
            currentTitleView = TextView(requireContext()).apply { setTextColor(Color.parseColor("#ffffff")) }
            currentTitleView!!.textSize = 15f
            currentTitleView!!.typeface = Typeface.createFromAsset(requireActivity().getAssets(), "open_sans.ttf")
            currentTitleView!!.setPadding(25, 5, 25, 5)
            currentTitleView!!.isSingleLine = true
            currentTitleView!!.ellipsize = TextUtils.TruncateAt.END
            currentEndView = TextView(requireContext()).apply { setTextColor(Color.parseColor("#ffffff")) }
            currentEndView!!.textSize = 15f
            currentEndView!!.typeface = Typeface.createFromAsset(requireActivity().getAssets(), "open_sans.ttf")
            currentEndView!!.setPadding(0, 0, 0, 5)
            currentEndView!!.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            currentEndView!!.gravity = Gravity.CENTER
            nextStartView = TextView(requireContext()).apply { setTextColor(Color.parseColor("#ffffff")) }
            nextStartView!!.textSize = 15f
            nextStartView!!.typeface = Typeface.createFromAsset(requireActivity().getAssets(), "open_sans.ttf")
            nextStartView!!.setPadding(0, 0, 0, 5)
            nextStartView!!.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            nextStartView!!.gravity = Gravity.LEFT
            nextTitleView = TextView(requireContext()).apply { setTextColor(Color.parseColor("#ffffff")) }
            nextTitleView!!.textSize = 15f
            nextTitleView!!.typeface = Typeface.createFromAsset(requireActivity().getAssets(), "open_sans.ttf")
            nextTitleView!!.setPadding(25, 5, 25, 5)
            nextTitleView!!.isSingleLine = true
            nextTitleView!!.ellipsize = TextUtils.TruncateAt.END
            nextEndView = TextView(requireContext()).apply { setTextColor(Color.parseColor("#ffffff")) }
            nextEndView!!.textSize = 15f
            nextEndView!!.typeface = Typeface.createFromAsset(requireActivity().getAssets(), "open_sans.ttf")
            nextEndView!!.setPadding(0, 0, 0, 5)
            nextEndView!!.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            nextEndView!!.gravity = Gravity.CENTER
            val nextProgramSeparatorView = TextView(requireContext()).apply { setTextColor(Color.parseColor("#9fbfdf")) }
            nextProgramSeparatorView.textSize = 25f
            nextProgramSeparatorView.typeface = Typeface.createFromAsset(requireActivity().getAssets(), "open_sans.ttf")
            nextProgramSeparatorView.text = "\u25b6"
            val currentSeparatorView = TextView(requireContext()).apply { setTextColor(Color.parseColor("#ffffff")) }
            currentSeparatorView.textSize = 15f
            currentSeparatorView.typeface = Typeface.createFromAsset(requireActivity().getAssets(), "open_sans.ttf")
            currentSeparatorView.text = " - "
            val nextSeparatorView = TextView(requireContext()).apply { setTextColor(Color.parseColor("#ffffff")) }
            nextSeparatorView.textSize = 15f
            nextSeparatorView.typeface = Typeface.createFromAsset(requireActivity().getAssets(), "open_sans.ttf")
            nextSeparatorView.text = " - "
            // Create a TextView to display the page name
            val channelPageTitleView = TextView(requireContext()).apply {
                // Id 1 lets previousProgram and the right-key handler find this view through
                // epgPanel.findViewById(1) and rewrite its text.
                id = 1
                setTextColor(Color.parseColor("#ffffff"))
            }
            channelPageTitleView.textSize = 8f
            channelPageTitleView.typeface = Typeface.createFromAsset(requireActivity().getAssets(), "open_sans.ttf")
            channelPageTitleView.text = pageLabel
            // Create a TextView to display the current program page
            val currentProgramPageView = TextView(requireContext()).apply {
                setTextColor(Color.parseColor("#ffffff"))
            }
            currentProgramPageView.textSize = 8f
            currentProgramPageView.typeface = Typeface.createFromAsset(requireActivity().getAssets(), "open_sans.ttf")
            currentProgramPageView.text = getString(R.string.app_tv_guide).uppercase(Locale.ROOT)
            // Create a TextView to act as a separator
            val programListHeaderSeparatorView = TextView(requireContext()).apply { setTextColor(Color.parseColor("#9fbfdf")) }
            // A 10x10 empty view that spaces the current row from the guide label.
            programListHeaderSeparatorView.layoutParams = RelativeLayout.LayoutParams(10, 10)

            // Vertical guide panel: page title, current program row, spacer, guide label, next
            // program row; each row reads start - end then title.
            epgPanel = LinearLayout(requireContext())
            currentRow = LinearLayout(requireContext())
            currentRow!!.addView(currentStartView)
            currentRow!!.addView(currentSeparatorView)
            currentRow!!.addView(currentEndView)
            currentRow!!.addView(currentTitleView)
            nextRow = LinearLayout(requireContext())
            nextRow!!.addView(nextStartView)
            nextRow!!.addView(nextSeparatorView)
            nextRow!!.addView(nextEndView)
            nextRow!!.addView(nextTitleView)
            epgPanel!!.addView(channelPageTitleView)
            epgPanel!!.addView(currentRow)
            epgPanel!!.addView(programListHeaderSeparatorView)
            epgPanel!!.addView(currentProgramPageView)
            epgPanel!!.addView(nextRow)
            epgPanel!!.setPadding(50, 0, 0, 0)
            epgPanel!!.orientation = LinearLayout.VERTICAL
            val epgLayaountParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
            val baseLayoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            baseLayoutParams.setMargins(0, 0, 0, 0)
            epgLayaountParams.setMargins(0, 0, 0, 0)
            val topIndicatorTextView = TextView(requireContext()).apply {
                setTextColor(Color.parseColor("#9fbfdf"))
            }
            topIndicatorTextView.textSize = 25f
            topIndicatorTextView.typeface = Typeface.createFromAsset(requireActivity().getAssets(), "open_sans.ttf")
            topIndicatorTextView.text = "\u25b2"
            LinearLayout(requireContext()).addView(topIndicatorTextView)
            val bottomIndicatorTextView = TextView(requireContext()).apply {
                setTextColor(Color.parseColor("#9fbfdf"))
            }
            bottomIndicatorTextView.textSize = 25f
            bottomIndicatorTextView.typeface = Typeface.createFromAsset(requireActivity().getAssets(), "open_sans.ttf")
            bottomIndicatorTextView.text = "\u25b2"
            LinearLayout(requireContext()).apply {
                addView(bottomIndicatorTextView)
                rotation = 180f
            }

            // The outer layer fills the parent and pins its content to the bottom-left; it stays
            // hidden until showChannelInfo shows it.
            infoOverlay = LinearLayout(requireContext())
            val overlayContent = LinearLayout(requireContext())
            overlayContent.addView(programListLayout)
            overlayContent.addView(epgPanel)
            overlayContent.layoutParams = baseLayoutParams
            overlayContent.setPadding(0, 15, 0, 55)
            overlayContent.setVerticalGravity(Gravity.CENTER)
            // ARGB colour with alpha B3, so the strip is partly see-through over the video.
            overlayContent.setBackgroundColor(Color.parseColor("#B3202529"))
            infoOverlay!!.addView(overlayContent)

            infoOverlay!!.visibility = LinearLayout.GONE
            infoOverlay!!.layoutParams = epgLayaountParams
            infoOverlay!!.setHorizontalGravity(Gravity.START)
            infoOverlay!!.setVerticalGravity(Gravity.BOTTOM)
            infoOverlay!!.orientation = LinearLayout.HORIZONTAL
            overlayContainer.addView(infoOverlay)

            rapidPress = false

            // Requests a renewed token; the collector below copies each non-null renewal into
            // token, which fetchEpg prefers over the stored one.
            playerViewModel.fetchToken(refreshToken)
            token = authResponse.token
            expireTime = authResponse.expire
            economic = authResponse.economic
            parentalCode = authResponse.parental
            lifecycleScope.launch {
                playerViewModel.authRenew.collect { response ->
                    if (response != null) {
                        token = response.token
                    }
                }
            }
            rating = authResponse.rating

            val config = Config(requireContext(), getPref())
            baseUrl = config.get(PropertiesEnum.BASE_URL)

            Log.i(TAG, "userAgent: cdntv-stb")
            loadCategories()
            // Ten percent of the time left before expiry; with both values in milliseconds, an
            // expiry 600000 ms away gives a 60000 ms delay for later refreshSession calls.
            tokenRefreshDelay = (expireTime - now().time) / 10
            previousKeyTime = System.currentTimeMillis()
            lastKeyTime = System.currentTimeMillis()

            drmViewModel.fetchDrm()
            started = true

            if (getPref().getString("channel", null) != null) {
                getPref().getString("channel", "")!!.toInt()
            }

            val context = requireContext()
            val selectedAppLanguageCode = getPref().getString("SELECTED_LANGUAGE", "pt") ?: "pt"
            val locale = Locale(selectedAppLanguageCode) // clave del idioma, ejemplo: "en", "es", "pt", etc.
            // Changes the process-wide default locale, which formatTime's SimpleDateFormat then
            // uses because it is given no locale.
            Locale.setDefault(locale)
            val currentConfig = context.resources.configuration
            val newConfig = Configuration(currentConfig)
            newConfig.setLocale(locale)
            context.createConfigurationContext(newConfig)
            mainActivity.playerActive = true

            channelInputView = playerBinding.channelInput

            // Loads the guide for the channel at the current index and starts it at its first
            // program.
            val channel = playerViewModel.getChannelDTO(playerViewModel.currentChannelIndex)
            channel.addEpg(fetchEpg(channel))
            channel.epg!!.currentProgram = 0

            // parseBoolean yields true only for "true" in any letter case; a missing value gives
            // false.
            lastChannelEnabled = java.lang.Boolean.parseBoolean(Config(requireContext(), getPref()).get(PropertiesEnum.LASTCHAN))
            mainActivity.showCategories(categoryItems, this)
        }

        // Tied to the view's lifecycle, so collection stops when the view is destroyed; each
        // emission refreshes the closed menu.
        viewLifecycleOwner.lifecycleScope.launch {
            playerViewModel.channelListState.collect { updateChannelMenu() }
        }
        return playerBinding.root
    }

    /**
     * Points the view model at the first category of its own category list with all channels, and
     * keeps a snapshot of the list given to the main activity.
     */
    fun loadCategories() {
        playerViewModel.setChannels(
            playerViewModel.categoryList.value.firstOrNull()?.name ?: "",
            channelItems
        )
        mainActivity.setChannelList(channelItems)
        channelSnapshot = channelItems
    }

    /**
     * Builds a fresh ExoPlayer for exoView; a previous player is released and loses the shared
     * listener, so only one player is attached at a time.
     */
    fun initPlayer() {
        if (::exoPlayer.isInitialized) {
            exoPlayer.release()
            exoPlayer.removeListener(playerListener)
        }
        val trackSelector = DefaultTrackSelector(requireContext())
        // Decoder fallback lets playback try another decoder when the first fails to initialise;
        // extension renderers are off, so only the built-in ones are used.
        val renderersFactory: DefaultRenderersFactory = CustomRenderersFactory(requireContext())
            .setEnableDecoderFallback(true)
            .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF)
        val audioAttributes = AudioAttributes.Builder().setUsage(1).setContentType(3).build()
        DefaultBandwidthMeter.Builder(requireContext()).build()
        // Passing true to setAudioAttributes lets the player manage audio focus, and
        // becoming-noisy handling pauses playback when audio output is unplugged.
        exoPlayer = ExoPlayer.Builder(requireContext(), renderersFactory)
            .setTrackSelector(trackSelector)
            .setAudioAttributes(audioAttributes, true)
            .setHandleAudioBecomingNoisy(true)
            .build()
        exoView.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        exoView.player = exoPlayer
        exoView.hideController()
        // No on-screen controller: all control comes from onKeyUp.
        exoView.useController = false
        exoView.controllerAutoShow = false
        exoPlayer.volume
        exoPlayer.addListener(playerListener)
    }

    /**
     * Stops playback and offers a retry, which builds a new player and replays the current
     * channel, or an exit that finishes the activity.
     */
    fun showErrorDialog() {
        playerBinding.progressBar.visibility = View.GONE
        mainActivity.hideLoading()
        exoPlayer.release()
        exoView.visibility = View.INVISIBLE
        val alertDialog = ErrorDialog(
            requireContext(),
            getString(R.string.regstatusmsg_banned_user_alert_title),
            getString(R.string.media_stream_could_not_open),
            getString(R.string.sett_restart),
            getString(R.string.process_error_retry),
            { initPlayer(); replayCurrentChannel() },
            { requireActivity().finish() }
        )

        // The countdown starts on each call, even when an earlier dialog is still showing and this
        // one is not shown.
        errorDialogTimer = ChannelCountdownTimer(this, alertDialog).start()

        // Show the dialog only if it's not already being shown
        if (errorDialog == null || !errorDialog!!.isShowing) {
            errorDialog = alertDialog
            // errorDialogShown follows the dialog's visible state through its show and dismiss
            // listeners; DialogDismissListener's rules run on dismiss.
            alertDialog.setOnShowListener { errorDialogShown = true }
            errorDialog?.setOnDismissListener { errorDialogShown = false; DialogDismissListener(this, alertDialog).onDismiss(it) }
            errorDialog?.show()
        }
    }

    companion object {
        private const val TAG = "PlayerFragment"

        /**
         * Formats as 24-hour hours and minutes, such as 21:05, in the default locale.
         */
        fun formatTime(date: Date): String {
            val sdf = SimpleDateFormat("HH:mm")
            return sdf.format(date)
        }

        @JvmStatic
        fun now(): Date {
            return Calendar.getInstance().time
        }

        /** Puts back the category and channels shown before the last category click. */
        fun applyChannelList(owner: PlayerFragment) {
            // previousState holds the category pair from before the last category click; an empty
            // list leaves the current state untouched.
            val (name, channels) = owner.playerViewModel.previousState.value
            if (channels.isNotEmpty()) owner.playerViewModel.setChannels(name, channels)
        }
    }

    /**
     * Adds one digit to the typed channel number, hiding the overlay and any toast while typing.
     */
    fun appendDigit(digit: Int) {
        // Set the flag to indicate that numeric input is active
        numericInputActive = true
        // Cancel the existing timer and cancel the toast
        channelInputTimer?.cancel()
        if (toast != null) {
            toast!!.cancel()
            toast = null
        }
        // Hide the overlay
        hideOverlay()
        // Append the digit to the inputDigits and display it
        if (inputDigits < 9999) {
            inputDigits = (inputDigits * 10) + digit
            channelInputView?.text = inputDigits.toString()
            channelInputView?.visibility = View.VISIBLE
        }
        // Start a new timer that confirms the input after 5 seconds
        channelInputTimer = ConfirmCountdownTimer(this, 5000)
        channelInputTimer!!.start()
    }

    /**
     * Blanks both guide rows; the !! calls need the overlay views built by onCreateView.
     */
    fun clearEpg() {
        currentStartView!!.text = ""
        currentTitleView!!.text = ""
        currentEndView!!.text = ""
        nextStartView!!.text = ""
        nextTitleView!!.text = ""
        nextEndView!!.text = ""
    }

    /**
     * Fills the current and next guide rows from epg, which must not be null.
     */
    fun showCurrentAndNext(epg: Epg?) {
        clearEpg()
        epg!!
        // Only an in-range currentProgram is shown; otherwise the rows stay cleared and the panel
        // keeps its visibility.
        if (epg.programsList.size > epg.currentProgram) {
            val (currentStart, currentEnd, currentTitle) = epg.programsList[epg.currentProgram]
            // For the last program the next row repeats it: with 3 programs and currentProgram 2,
            // both rows show program 2.
            val nextProgram = if (epg.currentProgram + 1 < epg.programsList.size) {
                epg.programsList[epg.currentProgram + 1]
            } else {
                epg.programsList[epg.currentProgram]
            }
            val (nextStart, nextEnd, nextTitle) = nextProgram
            currentStartView!!.text = formatTime(currentStart)
            currentTitleView!!.text = currentTitle
            currentEndView!!.text = formatTime(currentEnd)
            nextStartView!!.text = formatTime(nextStart)
            nextTitleView!!.text = nextTitle
            nextEndView!!.text = formatTime(nextEnd)
            epgPanel!!.visibility = View.VISIBLE
        }
    }

    /** A channel was chosen in the menu: the player shows it is starting. */
    fun playerShowStart() {
        playerBinding.progressBar.visibility = View.VISIBLE
        exoView.visibility = View.VISIBLE
    }

    /**
     * Reads the list before the input is reset, so inputDigits still holds the typed number; with
     * duplicate numbers the first match wins.
     */
    fun endChannelInput() {
        // The typed number tunes the channel of the player's list that carries it, as a zap does;
        // a number no channel carries is not found.
        val index = playerViewModel.channelListState.value.second.indexOfFirst { it.number == inputDigits }
        numericInputActive = false
        inputDigits = 0
        channelInputView?.text = ""
        channelInputView?.visibility = View.GONE
        // Typing 12 when the channel numbered 12 sits at index 5 sets the index to 5 and switches
        // with its guide at once.
        if (index >= 0) {
            playerViewModel.currentChannelIndex = index
            switchChannelWithEpg()
            return
        }
        val message = getString(2132082754)
        if (toast != null) {
            toast!!.cancel()
            toast = null
        }
        toast = Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT)
        toast?.show()
    }

    /**
     * Marks the player released so onResume and the exit dialog's cancel listener know to replay;
     * it is called from onPause, onStop, onDestroy and showExitDialog.
     */
    fun releasePlayer() {
        exoView.visibility = View.GONE
        released = true
        exoPlayer.release()
        exoPlayer.pause()
        exoPlayer.release()
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "onDestroy")
        releasePlayer()
        // Reset all values back to empty values when the fragment is destroyed
        playerViewModel.resetState()
    }

    override fun onPause() {
        super.onPause()
        // The EventBus registration and the receiver are undone together, once per registration.
        // onResume makes both again.
        if (eventBusRegistered) {
            eventBusRegistered = false
            EventBus.getDefault().unregister(this)
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(channelReceiver)
        }
        Log.d(TAG, "onPause")
        releasePlayer()
    }

    /**
     * Always returns true, so every key that reaches here counts as handled; nothing is done while
     * the main menu is shown.
     */
    @RequiresApi(Build.VERSION_CODES.N)
    override fun onKeyUp(keyCode: Event): Boolean {
        if (!mainActivity.isMenuShown()) {
            // Handle number input when active
            if (numericInputActive) {
                when (keyCode.keyCode) {
                    // Back drops the typed number without tuning.
                    KeyEvent.KEYCODE_BACK -> {
                        numericInputActive = false
                        inputDigits = 0
                        channelInputView?.text = ""
                        channelInputView?.visibility = View.GONE
                    }
                    KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                        // Enter or centre confirms at once instead of waiting for the timer.
                        rapidPress = true
                        endChannelInput()
                    }
                    KeyEvent.KEYCODE_0 -> appendDigit(0)
                    KeyEvent.KEYCODE_1 -> appendDigit(1)
                    KeyEvent.KEYCODE_2 -> appendDigit(2)
                    KeyEvent.KEYCODE_3 -> appendDigit(3)
                    KeyEvent.KEYCODE_4 -> appendDigit(4)
                    KeyEvent.KEYCODE_5 -> appendDigit(5)
                    KeyEvent.KEYCODE_6 -> appendDigit(6)
                    KeyEvent.KEYCODE_7 -> appendDigit(7)
                    KeyEvent.KEYCODE_8 -> appendDigit(8)
                    KeyEvent.KEYCODE_9 -> appendDigit(9)
                }
            } else {
                // Handle various key events
                when (keyCode.keyCode) {
                    KeyEvent.KEYCODE_BACK -> {
                        // The !! needs the overlay built in onCreateView; Back only hides a
                        // visible overlay here, leaving the exit dialog to the back-press
                        // callback.
                        if (infoOverlay!!.isShown) {
                            hideOverlay()
                        }
                    }
                    KeyEvent.KEYCODE_MENU -> {
                        mainActivity.showMenu(false)
                        hideOverlay()
                        Handler(Looper.getMainLooper())
                        return true
                    }
                    // A digit outside number entry starts it.
                    KeyEvent.KEYCODE_0 -> {
                        appendDigit(0)
                        return true
                    }
                    KeyEvent.KEYCODE_1 -> {
                        appendDigit(1)
                        return true
                    }
                    KeyEvent.KEYCODE_2 -> {
                        appendDigit(2)
                        return true
                    }
                    KeyEvent.KEYCODE_3 -> {
                        appendDigit(3)
                        return true
                    }
                    KeyEvent.KEYCODE_4 -> {
                        appendDigit(4)
                        return true
                    }
                    KeyEvent.KEYCODE_5 -> {
                        appendDigit(5)
                        return true
                    }
                    KeyEvent.KEYCODE_6 -> {
                        appendDigit(6)
                        return true
                    }
                    KeyEvent.KEYCODE_7 -> {
                        appendDigit(7)
                        return true
                    }
                    KeyEvent.KEYCODE_8 -> {
                        appendDigit(8)
                        return true
                    }
                    KeyEvent.KEYCODE_9 -> {
                        appendDigit(9)
                        return true
                    }
                    KeyEvent.KEYCODE_DPAD_UP -> {
                        previousKeyTime = lastKeyTime
                        lastKeyTime = System.currentTimeMillis()
                        val keyPressTimeDiff = lastKeyTime - previousKeyTime
                        // A press at least 1000 ms after the previous one switches at once with
                        // the guide; quicker presses zap: 400 ms apart zaps, 1500 ms apart
                        // switches.
                        rapidPress = keyPressTimeDiff >= 1000
                        pageLabel = getString(R.string.app_stream_title).uppercase(Locale.ROOT)
                        // Steps the guide of the channel still current before the index changes.
                        previousProgram()
                        // Any failure while changing channel is printed and the key is still
                        // reported handled.
                        try {
                            epgPanel!!.visibility = View.GONE
                            playerViewModel.previousChannel()
                            pageLabel = getString(R.string.app_stream_title)
                            if (rapidPress) {
                                switchChannelWithEpg()
                            } else {
                                zapCurrentChannel()
                            }
                            return true
                        } catch (e: Exception) {
                            e.printStackTrace()
                            return true
                        }
                    }
                    KeyEvent.KEYCODE_DPAD_DOWN -> {
                        // Same rule as the up key, measured straight from lastKeyTime.
                        rapidPress = (System.currentTimeMillis() - lastKeyTime) >= 1000
                        lastKeyTime = System.currentTimeMillis()
                        pageLabel = getString(R.string.app_stream_title).uppercase(Locale.ROOT)
                        previousProgram()
                        try {
                            epgPanel!!.visibility = View.GONE
                            playerViewModel.nextChannel()
                            pageLabel = getString(R.string.app_stream_title)
                            if (rapidPress) {
                                switchChannelWithEpg()
                            } else {
                                zapCurrentChannel()
                            }
                            return true
                        } catch (e: Exception) {
                            e.printStackTrace()
                            return true
                        }
                    }
                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                        // Set inProfile to false, indicating that we are not in the profile screen.
                        getPref().edit().putBoolean("inProfile", false).apply()
                        // With the overlay visible, left pages the guide back instead of opening
                        // the menu.
                        if (infoOverlay!!.isShown) {
                            previousProgram()
                            return true
                        }
                        // The first left press fills the menu from the view model's channels and
                        // categories and shows category 0; later presses only open it.
                        if (initialLoad) {
                            initialLoad = false
                            mainActivity.setChannels(
                                playerViewModel.channelListState.value.first,
                                playerViewModel.channelListState.value.second
                            )
                            mainActivity.selectCategory(playerViewModel.categoryIndex)
                            mainActivity.resetMenu()
                            mainActivity.scrollToCategory(playerViewModel.categoryIndex)
                            mainActivity.showCategory(
                                playerViewModel.categoryList.value[0],
                                playerViewModel.selectedChannelIndex,
                                playerViewModel.channelListState.value.second,
                                this
                            )
                        }
                        mainActivity.showMenu(false)
                        return true
                    }
                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        // Paging needs a guide of at least 3 programs in epgFlow.
                        if (playerViewModel.epgFlow.value.programsList.size > 2) {
                            val channel = playerViewModel.getChannelDTO(playerViewModel.currentChannelIndex)
                            // Advances only while a program remains after the next one: with 5
                            // programs, currentProgram 2 moves to 3, but 3 stays, so the next row
                            // always has a distinct program.
                            if ((channel.epg!!.programsList.size - 1) > channel.epg!!.currentProgram + 1) {
                                pageLabel = getString(R.string.app_tv_guide).uppercase(Locale.ROOT)
                                channel.epg!!.nextProgram()
                                showChannelInfo(channel)
                            }
                            epgPanel!!.findViewById<TextView>(1).text = pageLabel
                        }
                        return true
                    }
                    KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_CENTER -> {
                        getPref().edit().putBoolean("inProfile", false).apply()
                        // A pending zap is cancelled and the menu opens with true; otherwise the
                        // menu is filled on first use and opened with false.
                        val timer = zapTimer
                        if (timer != null) {
                            timer.cancel()
                            zapTimer = null
                            mainActivity.showMenu(true)
                        } else {
                            if (initialLoad) {
                                initialLoad = false
                                mainActivity.setChannels(
                                    playerViewModel.channelListState.value.first,
                                    playerViewModel.channelListState.value.second
                                )
                                mainActivity.selectCategory(playerViewModel.categoryIndex)
                                mainActivity.resetMenu()
                                mainActivity.scrollToCategory(playerViewModel.categoryIndex)
                                mainActivity.showCategory(
                                    playerViewModel.categoryList.value[0],
                                    playerViewModel.selectedChannelIndex,
                                    playerViewModel.channelListState.value.second,
                                    this
                                )
                            }
                            mainActivity.showMenu(false)
                        }
                    }
                    else -> return true
                }
            }
        }

        return true
    }

    /**
     * Cancels the fade timer and puts alpha back to 1 so the next show starts opaque.
     */
    fun hideOverlay() {
        overlayTimer?.cancel()
        infoOverlay?.visibility = View.GONE
        infoOverlay?.alpha = 1.0f
        overlayVisible = false
    }

    /**
     * Shows the info for the channel at the current index and starts a 1250 ms timer for it; the
     * previous pending zap is cancelled, so fast presses keep only the last.
     */
    fun zapCurrentChannel() {
        val channel = playerViewModel.channelListState.value.second[playerViewModel.currentChannelIndex].toChannelDTO()
        showChannelInfo(channel)
        zapTimer?.cancel()
        zapTimer = ChannelCountdownTimer(this, channel, 1250, 0).start()
    }

    /**
     * Switches at once: loads the guide from its first program, shows the overlay, drops a pending
     * zap and plays the channel with rapidPress true.
     */
    fun switchChannelWithEpg() {
        try {
            val channel = playerViewModel.channelListState.value.second[playerViewModel.currentChannelIndex].toChannelDTO()
            channel.addEpg(fetchEpg(channel))
            channel.epg!!.currentProgram = 0
            showChannelInfo(channel)
            zapTimer?.cancel()
            playChannel(true, channel.toChannelData())
        } catch (e: JSONException) {
            // Handle the case where the current program data couldn't be retrieved
            println("Can't get channel data!")
        }
    }

    /**
     * Does nothing when data names the channel recorded in currentChannelName;
     * replayCurrentChannel clears that name to force a restart.
     */
    fun playChannel(rapidPress: Boolean, data: ChannelData?) {
        val model = playerViewModel
        hideOverlay()

        if (currentChannelName != data?.name) {
            statusText!!.visibility = View.GONE
            channelChanging = false
            exoView.visibility = View.VISIBLE

            val timer = overlayTimer
            if (timer != null) {
                timer.cancel()
                infoOverlay!!.alpha = 1.0f
            }
            // With no channels the container is replaced by NoChannelFragment and nothing plays.
            if (model.channelListState.value.second.isEmpty()) {
                parentFragmentManager.beginTransaction().replace(2131427971, NoChannelFragment()).commit()
                return
            }
            // Starts from the channel at the current index and takes the list entry whose id
            // matches data; the loop does not stop, so the last match wins, and a null data keeps
            // the index choice.
            var channelData = model.getChannel(model.currentChannelIndex)
            for (item in model.channelListState.value.second) {
                if (data != null && item.id == data.id) {
                    channelData = item
                }
            }

            val channel = channelData.toChannelDTO()
            currentChannel = channel
            currentChannelId = channelData.id
            // Preference that stores the current channel ID
            val edit = getPref().edit()
            // Stores the id as text under "channel", which onCreateView and onResume read back as
            // an Int.
            edit.putString("channel", "" + currentChannelId)
            edit.apply()
            val config = ConfigHolder(Config(requireContext(), getPref()))
            // The start runs on the IO dispatcher in the fragment's scope, so it is cancelled with
            // the fragment.
            lifecycleScope.launch(Dispatchers.IO) {
                config.startChannel(this@PlayerFragment, data, model, channel, rapidPress)
            }
        }
    }

    /**
     * Asks the view model for a 12-hour guide window starting now and returns whatever epgFlow
     * holds once loadEpg returns.
     */
    fun fetchEpg(channel: ChannelDTO): Epg {
        refreshSession(tokenRefreshDelay)
        try {
            val dateTime = System.currentTimeMillis() / 1000
            // Times are Unix seconds; 43200 seconds is 12 hours.
            val endDateTime = dateTime + 43200
            // Skips the first 16 characters of guide; a 20-character guide leaves its last 4,
            // while one shorter than 16 throws and the load is skipped.
            val guideId = channel.guide.drop(6).substring(10)
            // Prefers the latest renewed token and falls back to the stored authorization's.
            val currentToken = token ?: authResponse.token
            playerViewModel.loadEpg(guideId, currentToken, dateTime.toString(), endDateTime.toString())
        } catch (e: StringIndexOutOfBoundsException) {
            e.printStackTrace()
        }
        return playerViewModel.epgFlow.value
    }

    /**
     * Fills the guide rows only when the channel has a non-empty guide; channel must not be null.
     */
    fun fallback(channel: ChannelDTO?) {
        if (channel!!.epg != null) {
            if (channel.epg!!.programsList.isNotEmpty()) {
                showCurrentAndNext(channel.epg)
            }
        }
    }

    /**
     * Steps the current channel's guide back and redraws the overlay; from program 0 or 1 the
     * label returns to the stream title.
     */
    fun previousProgram() {
        val channel = playerViewModel.getChannelDTO(playerViewModel.currentChannelIndex)
        if (channel.epg!!.currentProgram <= 1) {
            pageLabel = getString(R.string.app_stream_title).uppercase(Locale.ROOT)
        }

        channel.epg!!.prevProgram()
        showChannelInfo(channel)
        epgPanel!!.findViewById<TextView>(1).text = pageLabel
    }

    override fun onResume() {
        super.onResume()
        // First resume only: applies a pending language change, hides the action bar, validates
        // the token and starts playback.
        if (!resumed) {
            resumed = true
            // The flag is cleared before applying, so the language change is applied once per
            // request.
            val isLanguageChanged = getPref().getBoolean("languageChanged", false)
            if (isLanguageChanged) {
                getPref().edit().putBoolean("languageChanged", false).apply()
                val selectedLanguageTag = getPref().getString("SELECTED_LANGUAGE", "pt")
                LocaleHelper.applyLocale(activity as MainActivity, selectedLanguageTag ?: "pt")
                val selectedAppLanguageCode = mainActivity.getSharedPrefs().getString("SELECTED_LANGUAGE", "pt")
                val locale = Locale(selectedAppLanguageCode ?: "pt")
                Locale.setDefault(locale)
                val config = Configuration(mainActivity.resources.configuration)
                config.setLocale(locale)
                // createConfigurationContext exists from API 17; older systems update the
                // resources in place instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mainActivity.createConfigurationContext(config)!!
                } else {
                    @Suppress("DEPRECATION")
                    mainActivity.resources.updateConfiguration(config, mainActivity.resources.displayMetrics)
                }
                val intentFilter = IntentFilter()
                intentFilter.addAction("CHANNEL_PLAYER")

                LocalBroadcastManager.getInstance(requireContext()).registerReceiver(channelReceiver, intentFilter)
            }
            //Hide Action Bar for Full-Screen
            (activity as AppCompatActivity?)!!.supportActionBar!!.hide()
            Log.d(TAG, "onResume()")
            if (getPref().getString("channel", null) != null) {
                getPref().getString("channel", "")!!.toInt()
            }
            // validateToken runs in the fragment's scope, so the main thread does not wait for the
            // backend; renewToken turns a failure into an error result, so nothing is thrown here.
            lifecycleScope.launch { playerViewModel.validateToken(refreshToken) }
            // playWhenReady starts playback as soon as media is ready.
            exoPlayer.playWhenReady = true
            exoPlayer.play()
        }
        // Runs on every resume, unlike the block guarded by resumed. What onPause undid is
        // registered again; the flag guards against registering twice, which EventBus rejects.
        if (!eventBusRegistered) {
            eventBusRegistered = true
            EventBus.getDefault().register(this)
            LocalBroadcastManager.getInstance(requireContext()).registerReceiver(channelReceiver, IntentFilter("CHANNEL_PLAYER"))
        }
        // A player that onPause or onStop released plays its channel again.
        if (released) {
            released = false
            replayCurrentChannel()
        }
        // Requests a token on every resume, using the latest stored refresh token.
        playerViewModel.fetchToken(getPref().getString("rtoken", "") ?: "")
    }

    override fun onStart() {
        super.onStart()
        println("onStart was called")
        started = true
    }

    override fun onStop() {
        super.onStop()
        started = false
        releasePlayer()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The menu starts fully transparent while the player is showing.
        mainActivity.binding.menuLayout.alpha = 0f
        mainActivity.resetMenu()
        // Focus moves to the video view 800 ms later, after the layout has settled.
        Handler().postDelayed({ exoView.requestFocus() }, 800)
        mainViewModel.reloadChannel.observe(viewLifecycleOwner) { replayCurrentChannel() }
        // Both observers react to each reload: one replays the channel and the other hands the
        // value to the back-press handler with mode 2.
        mainViewModel.reloadChannel.observe(viewLifecycleOwner, FunctionObserver(BackPressArtworkHandler(this, 2)))
        // While the drawer is open, Back goes to the menu's rules instead of the exit dialog.
        val drawerBack = requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, false, BackPressArtworkHandler(this, 0))
        // The drawer's state turns the drawer Back callback on and off, so Back follows the menu
        // only while the drawer is open.
        mainActivity.binding.drawerLayout.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerOpened(drawerView: View) { drawerBack.isEnabled = true }
            override fun onDrawerClosed(drawerView: View) { drawerBack.isEnabled = false }
        })
        val selectedLanguage = getPref().getString("SELECTED_LANGUAGE", "pt")
        LocaleHelper.applyLocale(requireContext().applicationContext, selectedLanguage ?: "pt")
        val config = Config(requireContext(), getPref())
        val service = VodService(config, getPref())
        // The catalog loads off the main thread; the loader then uses the service with this
        // fragment.
        lifecycleScope.launch(Dispatchers.IO) {
            service.loadCatalog()
            VodVisibilityLoader(service, this@PlayerFragment)
        }
        // The first channel plays with its guide, unless this fragment was shown for a channel
        // picked in the menu (MainActivity.showPlayer); the guide, the account and the menu title
        // follow the view model while the view exists.
        viewLifecycleOwner.lifecycleScope.launch {
            // With no channels, playChannel(true, null) shows NoChannelFragment; with channels and
            // nothing played yet, ChannelEpgLoader starts the first one.
            if (playerViewModel.channelListState.value.second.isEmpty()) playChannel(true, null)
            else if (currentChannel == null) ChannelEpgLoader(this@PlayerFragment, this)()
        }
        viewLifecycleOwner.lifecycleScope.launch { ProgramCollectorCoroutine(this@PlayerFragment).collect() }
        viewLifecycleOwner.lifecycleScope.launch { SharedFlowCollectorJob(this@PlayerFragment).run() }
        viewLifecycleOwner.lifecycleScope.launch { TitleCollector(this@PlayerFragment) }
    }

    /**
     * Waits the given time, passed straight to delay, which takes milliseconds, then requests a
     * new token on the IO dispatcher; the job ends with the fragment's scope.
     */
    fun refreshSession(intervalSeconds: Long) {
        lifecycleScope.launch(Dispatchers.IO) {
            delay(intervalSeconds)
            playerViewModel.fetchToken(refreshToken)
        }
    }

    fun replayCurrentChannel() {
        try {
            // playChannel skips the channel already playing, so the name is cleared to play it again.
            val name = currentChannelName
            currentChannelName = ""
            // Any failure, including one from findChannel, is logged and the player stays as it
            // is.
            playChannel(false, playerViewModel.findChannel(name))
        } catch (e: Exception) {
            Log.i(TAG, e.message.toString())
        }
    }

    /**
     * Draws the overlay for channel and restarts its 11000 ms timer; a pending toast is cancelled
     * and its guide rows cleared first.
     */
    fun showChannelInfo(channel: ChannelDTO?) {
        if (toast != null) {
            clearEpg()
            toast!!.cancel()
            toast = null
        }
        try {
            val logoView = channelLogoView!!
            // The logo address is baseUrl, then the channel's logo value, then _200_200; a load
            // failure is printed and the rest still runs.
            val logoUrl = baseUrl + channel!!.logo + "_200_200"
            logoView.load(logoUrl)
        } catch (e: Exception) {
            print(e)
        }
        // The gate reads the rating of the channel at the current index, not of the channel passed
        // in.
        val channelRating = playerViewModel.getChannelDTO(playerViewModel.currentChannelIndex).rating
        // Parsed as (rating known and below 18) or parental unlock: rated 16 shows the guide,
        // rated 18 shows it only once unlocked.
        if (channelRating != null && channelRating < 18 || playerViewModel.parentalUnlocked.value) {
            fallback(channel)
        }
        channelNameView?.text = channel!!.name
        channelNumberView?.text = channel!!.number.toString()
        currentProgramTitleView?.text = programSubtitle
        channelLogoView?.scaleType = ImageView.ScaleType.FIT_CENTER
        infoOverlay!!.visibility = View.VISIBLE
        // A running fade is cancelled and the overlay made opaque before the new timer starts.
        val timer = overlayTimer
        if (timer != null) {
            timer.cancel()
            infoOverlay!!.alpha = 1.0f
        }
        overlayTimer = ChannelCountdownTimer(this, channel!!, 11000, 1)
        overlayTimer!!.start()
    }

    /**
     * Playback stops before asking, and the asking is skipped when an exit dialog is already
     * showing.
     */
    fun showExitDialog() {
        releasePlayer()
        exoView.visibility = View.INVISIBLE
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle("")
        builder.setMessage(getString(2132083079))
        builder.setPositiveButton(getString(2132082766)) { _, _ -> requireActivity().finish() }
        // Cancelled, the dialog gives the channel back.
        builder.setOnCancelListener { released = false; replayCurrentChannel() }
        if (exitDialog != null && exitDialog!!.isShowing) {
            return
        }
        exitDialog = builder.create()
        exitDialog?.show()
    }
}
