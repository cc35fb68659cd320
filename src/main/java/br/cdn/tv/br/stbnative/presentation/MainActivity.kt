/*
 * Runs the main screen: a start-side drawer holding a category grid and a channel column, plus a
 * content frame that shows the player or the no-channel fragment. onCreate wires the views and
 * focus/click listeners and may ask for the overlay permission. Each onResume calls init, which
 * renews the session from the stored rtoken, checks for updates, or sends the viewer to the login
 * screen. Loaders hand lists in through setChannelList, setChannels, showCategories and
 * showChannels; their flags gate requestReload, and their flows back channel lookup by name.
 * Remote keys are passed on at key-up through a local broadcast and the EventBus, and Enter opens
 * the drawer.
 */
package br.cdn.tv.br.stbnative.presentation

import android.annotation.SuppressLint
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.StrictMode
import android.provider.Settings
import android.util.Log
import android.view.KeyEvent
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.core.view.WindowCompat
import androidx.core.view.isVisible
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.leanback.widget.BaseGridView
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.media3.common.util.UnstableApi
import br.cdn.tv.br.stbnative.R
import br.cdn.tv.br.stbnative.data.mapper.toChannelDTO
import br.cdn.tv.br.stbnative.presentation.auth.LoginActivity
import br.cdn.tv.br.stbnative.presentation.channel.data.Categories
import br.cdn.tv.br.stbnative.presentation.channel.data.ChannelData
import br.cdn.tv.br.stbnative.presentation.profile.language.LocaleHelper
import br.cdn.tv.br.stbnative.utils.Config
import br.cdn.tv.br.stbnative.utils.Event
import br.cdn.tv.br.stbnative.utils.config.PropertiesEnum
import app.channel.click.CategoryListener
import app.channel.click.ChannelAdapter
import app.channel.click.KeyEventListener
import app.channel.click.OnChannelClickListener
import app.channel.click.ViewActionListener
import adapter.OnCategoryClickListener
import com.google.android.material.navigation.NavigationView
import dagger.hilt.android.AndroidEntryPoint
import br.cdn.tv.br.stbnative.databinding.ActivityMainBinding
import org.greenrobot.eventbus.EventBus
import java.util.regex.Matcher
import java.util.regex.Pattern
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import app.main.ChannelClickListener
import app.main.IndexedClickListener
import app.main.IndexedFocusListener
import app.main.IndexedRunnable
import app.main.ProfileFocusListener
import main.checkUpdateCoroutine
import main.collectFlowTask
import main.renewAndLoadCoroutine
import app.player.NoChannelFragment
import app.player.PlayerFragment

@AndroidEntryPoint
@UnstableApi
class MainActivity : Hilt_MainActivity(), ViewActionListener, KeyEventListener {
    lateinit var binding: ActivityMainBinding
    var childFragment: PlayerFragment? = null
    private lateinit var drawerLayout: DrawerLayout
    private lateinit var actionBarDrawerToggle: ActionBarDrawerToggle
    private lateinit var navigationView: NavigationView
    private var categoryListener: CategoryListener? = null
    private lateinit var channelAdapter: ChannelAdapter
    /**
     * Set by showCategory and selectCategory, and put back to 0 on every resume.
     */
    var channelIndex = 0
    var categoryIndex = 0
    val channelViewModel: ChannelViewModel by viewModels()
    private val mainViewModel: MainViewModel by viewModels()

    private var channelsFlow: MutableStateFlow<List<ChannelData>>? = null
    /**
     * When true, DPAD_CENTER opens the drawer in onKeyUp the way Enter always does.
     */
    var overlayKeyEnabled = false

    /**
     * Hilt fills this during super.onCreate, so getSharedPrefs must not run before that call.
     */
    @Inject
    lateinit var preferences: SharedPreferences
    /**
     * Created in onCreate; onCreate itself reads it with !!, while the menu code reads it with ?.
     * and falls back to an empty base URL.
     */
    @JvmField
    var config: Config? = null

    var currentChannels: MutableStateFlow<List<ChannelData>>? = null
    private var permissionRetries = 0

    var focusIndex = 0

    /**
     * Holds the coroutine from startCollecting, so cancelRefresh can stop it.
     */
    private var refreshJob: Job? = null
    /**
     * These three flags are the only gate for requestReload: until one is true, a reload request
     * is ignored.
     */
    private var loadingChannels = false
    private var channelsLoaded = false
    private var categoriesLoaded = false
    private var scrollPosition = 0
    var pendingSelection = false

    /**
     * While non-empty, this overrides the index passed to scrollToIndex.
     */
    private val searchQuery = MutableStateFlow("")

    var pendingTitle = ""

    fun getSharedPrefs() = preferences

    var categoryName = ""
    var categoriesFlow: MutableStateFlow<List<*>>? = null
    var playerActive = false

    /** True while the drawer shows a category's channels. */
    val isChannelListOpen: Boolean
        get() = isDrawerOpen() && binding.childMenu.isVisible

    /** The session was refused: it is forgotten and the viewer signs in again. */
    fun handleAuthFailure() {
        // The token is removed first, so the next init does not renew the same session before the
        // login screen replaces this task.
        getSharedPrefs().edit().remove("rtoken").apply()
        cancelRefresh()
        goToLogin()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        config = Config(applicationContext, getSharedPrefs())
        // toBoolean accepts only "true", in any case; the permission is requested only when auto
        // start is on and drawing over other apps is not yet allowed.
        if (config!!.get(PropertiesEnum.SHOULD_AUTO_START).toBoolean() && !Settings.canDrawOverlays(
                applicationContext
            )
        ) {
            val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
            val version = Build.VERSION.RELEASE
            // The pattern keeps only the leading major.minor: "8.1.0" becomes "8.1" (8.1, no
            // request), and "11" has no dot, so it stays "11" (11.0, request).
            val p: Pattern = Pattern.compile("(\\d+[.]\\d+)(.*)")
            val m: Matcher = p.matcher(version)
            val sVer = m.replaceAll("$1")
            val fVer = sVer.toDouble()
            // Versions strictly between 8.0 and 10.0 skip the overlay permission request
            if (!(fVer > 8.0 && fVer < 10.0)) {
                intent.data = Uri.fromParts("package", packageName, null)
                if (intent.resolveActivity(packageManager) != null) {
                    // Request code 101 is also used for the runtime permission requests in init.
                    startActivityForResult(intent, 101)
                } else {
                    Log.e("OverlayPermission", "Nenhuma atividade encontrada para lidar com a intent.")
                }
            }
        }

        setContentView(R.layout.activity_main)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
        actionBar?.hide()
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().permitAll().build());

        val binding = ActivityMainBinding.inflate(layoutInflater)

        this.binding = binding
        val mainView: View = binding.root
        // The binding's root replaces the layout set above, and findViewById resolves against it,
        // so drawerLayout and binding.drawerLayout are the same view.
        setContentView(mainView)
        WindowCompat.setDecorFitsSystemWindows(window, true)

        drawerLayout = findViewById(R.id.drawer_layout)
        actionBarDrawerToggle = ActionBarDrawerToggle(this, drawerLayout, R.string.open, R.string.close)
        drawerLayout.addDrawerListener(actionBarDrawerToggle)
        actionBarDrawerToggle.syncState()

        navigationView = binding.navigationView

        // The navigation menu starts empty; categories are shown in categoryGrid instead.
        navigationView.menu.clear()
        navigationView.menu.setGroupVisible(R.id.categories, false) // Ocultar grupo de categorias
        navigationView.itemIconTintList = null // Remover tint dos icones
        navigationView.itemVerticalPadding = 20
        binding.categoryButton.onFocusChangeListener = IndexedFocusListener(this, 0)
        binding.channelButton.onFocusChangeListener = IndexedFocusListener(this, 2)
        binding.menuButton.stateListAnimator = null
        binding.vodView.stateListAnimator = null
        binding.profileButton.stateListAnimator = null
        // The click and focus listener classes are shared by several buttons and each instance
        // gets its own number: clicks 0, 1 and 2 go to the menu, VOD and search buttons.
        binding.menuButton.setOnClickListener(IndexedClickListener(this, 0))
        binding.vodView.setOnClickListener(IndexedClickListener(this, 1))
        binding.searchButton.setOnClickListener(IndexedClickListener(this, 2))
        binding.menuButton.onFocusChangeListener = IndexedFocusListener(this, 3)
        binding.vodView.onFocusChangeListener = IndexedFocusListener(this, 4)
        binding.searchButton.onFocusChangeListener = IndexedFocusListener(this, 5)
        binding.profileButton.onFocusChangeListener = IndexedFocusListener(this, 1)
        val background = ContextCompat.getDrawable(this, R.drawable.profile_button_background)
        // This replaces the IndexedFocusListener set two lines above, so only the profile listener
        // stays on the profile button.
        binding.profileButton.onFocusChangeListener = ProfileFocusListener(this, background, binding)
        binding.menuButton.requestFocus()
        Log.d("IN-PROFILE", getSharedPrefs().getBoolean("inProfile", false).toString())
        // The flag is logged and then cleared on every create.
        getSharedPrefs().edit()
            .putBoolean("inProfile", false)
            .apply()

        // Without a stored choice the locale falls back to "pt".
        val language = getSharedPrefs().getString("SELECTED_LANGUAGE", "pt")
        LocaleHelper.applyLocale(applicationContext, language ?: "pt")

        val shouldOpenPlayer = intent.getBooleanExtra("openPlayer", false)
        if(shouldOpenPlayer) {
            // The player fragment reads the channel and category lists already in channelViewModel.
            showFragment(PlayerFragment())
        }

        // If both extras are set, the two replace transactions commit in order and
        // NoChannelFragment is the one left in the frame.
        val shouldOpenNoChannel = intent.getBooleanExtra("openNoChannel", false)
        if(shouldOpenNoChannel) {
            showFragment(NoChannelFragment())
        }
    }

    fun init() {
        // An absent or blank token skips renewal and takes the update or login branch.
        val iRoll = getSharedPrefs().getString("rtoken", "")
        if (!iRoll.isNullOrBlank()) {
            lifecycleScope.launch(Dispatchers.Main) {
                renewAndLoadCoroutine(this@MainActivity, iRoll)
            }
        } else {
            val config = Config(applicationContext, getSharedPrefs())
            if (config.get(PropertiesEnum.SHOULD_UPDATE_XML).toBoolean()) {
                // init runs from onResume, so this counter caps the permission prompts at two
                // calls for the life of the activity, not per screen visit.
                if (permissionRetries < 2) {
                    permissionRetries++
                    val grantedList = listOf(
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.REQUEST_INSTALL_PACKAGES,
                        android.Manifest.permission.INSTALL_PACKAGES
                    )
                    // Each missing permission gets its own request call, all with code 101.
                    grantedList.forEach {
                        if (ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED)
                            ActivityCompat.requestPermissions(this, arrayOf(it), 101)
                    }
                }
                // The update check runs on the IO dispatcher, off the main thread.
                lifecycleScope.launch(Dispatchers.IO) {
                    checkUpdateCoroutine(this@MainActivity)
                }
            } else {
                goToLogin()
            }
        }
    }

    fun goToLogin() {
        val loginIntent = Intent(this, LoginActivity::class.java)
        // NEW_TASK with CLEAR_TASK starts login in a fresh task, which removes this activity from
        // the back stack.
        loginIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(loginIntent)
    }

    fun isDrawerOpen(): Boolean {
        return binding.drawerLayout.isDrawerOpen(GravityCompat.START)
    }

    fun closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START)
    }

    fun isChildMenuVisible(): Boolean {
        // While the profile button has focus, this reports false even when the channel column is
        // shown.
        if (binding.profileButton.isFocused) return false
        return binding.childMenu.isVisible
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun showCategory(category: Categories, position: Int, channels: List<ChannelData>, clickListener: OnChannelClickListener) {
        val baseUrl = config?.get(PropertiesEnum.BASE_URL) ?: ""
        // The adapter is built with a default ChannelClickListener, which the caller's listener
        // replaces a few lines below.
        channelAdapter = ChannelAdapter(channels, this, baseUrl, ChannelClickListener(this, 0))

        binding.emptyView.visibility = View.GONE
        binding.childMenu.visibility = View.VISIBLE
        binding.channelList.visibility = View.VISIBLE
        binding.titleText.text = category.name
        // Aligning the category grid to its low edge keeps the selected category near the top
        // while channels are shown beside it.
        binding.categoryGrid.windowAlignment = BaseGridView.WINDOW_ALIGN_LOW_EDGE
        binding.channelList.adapter = channelAdapter
        binding.channelList.setHasFixedSize(true)
        binding.channelList.adapter!!.notifyDataSetChanged()
        channelAdapter.clickListener = clickListener

        binding.profileButton.setOnClickListener(IndexedClickListener(this, 3))
        // Focus passes through the profile button, and focusChannelList then moves it onto the
        // first channel.
        binding.profileButton.requestFocus()
        // With no flow set yet by setChannels nothing is emitted; otherwise the flow now holds
        // this category's channels, which indexOfChannel searches.
        channelsFlow?.tryEmit(channels)

        categoryIndex = position
        focusChannelList()
    }

    fun focusChannelList() {
        binding.channelList.requestFocus()
        binding.channelList.scrollToPosition(0)
        // Row 0's view holder only exists after layout, so the lookup is posted; if it is still
        // missing, the list scrolls again and retries once, and after that it gives up.
        binding.channelList.post {
            val viewHolder = binding.channelList.findViewHolderForAdapterPosition(0)
            if (viewHolder != null) {
                viewHolder.itemView.requestFocus()
            } else {
                binding.channelList.layoutManager?.scrollToPosition(0)
                binding.channelList.post {
                    val retryViewHolder = binding.channelList.findViewHolderForAdapterPosition(0)
                    retryViewHolder?.itemView?.requestFocus()
                }
            }
        }
    }

    fun startCollecting() {
        // The scope is not tied to the activity lifecycle, so this job runs until cancelRefresh
        // cancels it.
        refreshJob = CoroutineScope(Dispatchers.Main).launch {
            collectFlowTask(this@MainActivity)
        }
    }

    fun requestReload() {
        // Setting reloadChannel is how a reload is asked of MainViewModel; before any load has
        // started or finished, the call does nothing.
        if (channelsLoaded || categoriesLoaded || loadingChannels) {
            mainViewModel.reloadChannel.value = true
        }
    }

    fun cancelRefresh() {
        loadingChannels = false
        refreshJob?.cancel()
    }

    fun updateVodVisibility() {
        val prefs = getSharedPrefs()
        val visible = prefs.getBoolean("vodVisibility", false)
        binding.vodView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun showTitle(name: String) {
        binding.titleText.text = name
    }

    fun setSearchQuery(name: String) {
        searchQuery.tryEmit(name)
    }

    fun setChannels(categoryName: String, channels: List<ChannelData>) {
        // A new flow is created on each call instead of emitting into the old one.
        channelsFlow = MutableStateFlow(channels)
        showTitle(categoryName)
    }

    /** Keeps every channel of the account, whatever category the menu shows. */
    fun setChannelList(channels: List<ChannelData>) {
        currentChannels = MutableStateFlow(channels)
        loadingChannels = true
    }

    fun hideLoading() {
        loadingChannels = false
    }

    /** Puts [channels] in the channel menu under [name], their clicks going to [clickListener]. */
    fun showChannels(channels: List<ChannelData>, name: String, clickListener: OnChannelClickListener) {
        // A list of zero channels still installs the adapter but shows emptyView; loading it sets
        // channelsLoaded, which enables requestReload.
        channelAdapter = ChannelAdapter(channels, this, config?.get(PropertiesEnum.BASE_URL) ?: "", ChannelClickListener(this, 0))
        channelAdapter.clickListener = clickListener
        binding.channelList.adapter = channelAdapter
        binding.emptyView.visibility = if (channels.isEmpty()) View.VISIBLE else View.GONE
        showTitle(name)
        channelsLoaded = true
    }

    fun showCategories(categories: List<Categories>, listener: OnCategoryClickListener) {
        // The category adapter is rebuilt on each call, and categoriesLoaded then enables
        // requestReload.
        categoryListener = CategoryListener(categories, listener)
        binding.categoryGrid.adapter = categoryListener
        categoriesLoaded = true
    }

    fun selectCategory(position: Int) {
        categoryIndex = position
        // Setting selectedPosition moves the grid's selection, not just its scroll.
        binding.categoryGrid.selectedPosition = position
    }

    fun scrollToCategory(position: Int) {
        binding.categoryGrid.scrollToPosition(position)
    }

    /** Back to the categories alone: the channel column is hidden. */
    fun resetMenu() {
        binding.childMenu.visibility = View.GONE
    }

    /** Selects the channel called [name] in the menu. */
    fun showSearch(name: String) {
        setSearchQuery(name)
        selectChannel(name)
    }

    fun selectChannel(nameChannel: String) {
        // The list is first reset to the top, then the IndexedRunnable is posted, then the list
        // scrolls to the named channel's row.
        scrollPosition = 0
        binding.channelList.scrollToPosition(0)
        binding.channelList.post(IndexedRunnable(this, 1))
        scrollToIndex(indexOfChannel(nameChannel))
    }

    fun indexOfChannel(name: String): Int {
        // The first exact name match wins: names [A, B, B] and "B" give 1. No match, or no flow
        // yet, gives 0, the same as the first channel.
        channelsFlow?.value?.forEachIndexed { index, channel ->
            if (name == channel.name) return index
        }
        return 0
    }

    fun showFragment(fragment: Fragment) {
        val fragmentTransaction: FragmentTransaction =
            supportFragmentManager.beginTransaction()
        // commit is asynchronous; showPlayer forces it through when it needs the fragment attached
        // at once.
        fragmentTransaction.replace(binding.contentFrame.id, fragment).commit()
    }

    /**
     * Shows the live player again in place of the catalogue or search, with the lists already
     * loaded; given a [channel] picked in the menu, it waits for that one instead of the first.
     */
    fun showPlayer(channel: ChannelData? = null): PlayerFragment {
        // Without a channel, currentChannel is null.
        val player = PlayerFragment().apply { currentChannel = channel?.toChannelDTO() }
        showFragment(player)
        supportFragmentManager.executePendingTransactions()
        // The new player hides the menu's channel column (resetMenu): the drawer is laid out at its
        // new width now, so that it closes from there and reports itself closed.
        binding.drawerLayout.run {
            measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
            layout(left, top, right, bottom)
        }
        return player
    }

    fun isMenuShown(): Boolean = isDrawerOpen()

    fun showMenu(fullScreen: Boolean) {
        binding.menuLayout.alpha = 1f
        toggleDrawer(fullScreen)
    }

    fun toggleDrawer(fullScreen: Boolean?) {
        val isOpen = drawerLayout.isDrawerOpen(GravityCompat.START)
        val showingMenu = binding.childMenu.visibility == View.VISIBLE

        // Either case always opens and never closes: a blank title is filled from the stored
        // "categoryName", and the channel list takes focus 500 ms later, after the drawer has
        // opened.
        if (fullScreen == true || showingMenu) {
            if (binding.titleText.text.isNullOrEmpty()) {
                binding.titleText.text = getSharedPrefs().getString("categoryName", "")
            }
            drawerLayout.openDrawer(GravityCompat.START)
            Handler().postDelayed({
                focusChannelList()
            }, 500)
        } else {
            // Otherwise this toggles. Opening focuses the first category once the grid is laid
            // out, and 800 ms later it also calls focusChannelList.
            if (isOpen) {
                closeDrawer()
            } else {
                drawerLayout.openDrawer(GravityCompat.START)
                binding.categoryGrid.post {
                    val holder = binding.categoryGrid.findViewHolderForAdapterPosition(0)
                    holder?.itemView?.requestFocus()
                }
                Handler().postDelayed({
                    focusChannelList()
                }, 800)
            }
        }
    }

    fun openDrawerAtStart() {
        drawerLayout.openDrawer(GravityCompat.START)
        scrollToIndex(0)
    }

    fun scrollToIndex(index: Int) {
        // Example: with query "B" over channels [A, B], index 5 is ignored and row 1 gets focus; a
        // query with no match sends focus to row 0.
        val searchedIndex = if (searchQuery.value.isNotEmpty()) indexOfChannel(searchQuery.value) else index
        binding.channelList.scrollToPosition(searchedIndex)
        binding.channelList.post {
            val holder = binding.channelList.findViewHolderForAdapterPosition(searchedIndex)
            holder?.itemView?.requestFocus()
        }
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // Every key-up is broadcast locally under "CHANNEL_PLAYER" with its code, whether or not
        // the drawer reacts to it.
        val intent = Intent("CHANNEL_PLAYER").apply {
            putExtra("KEY_CODE", keyCode)
        }

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
        // Enter always opens the drawer; the D-pad center key does only while overlayKeyEnabled is
        // true.
        if ((overlayKeyEnabled && keyCode == KeyEvent.KEYCODE_DPAD_CENTER) ||
            keyCode == KeyEvent.KEYCODE_ENTER) {
            toggleDrawer(true)
        }
        // The same key code then goes to the default EventBus before the normal key handling in
        // super.
        EventBus.getDefault().post(Event(keyCode))
        return super.onKeyUp(keyCode, event)
    }

    override fun onResume() {
        // supportActionBar is asserted non-null here, so the theme must supply an action bar.
        supportActionBar!!.hide()
        super.onResume()
        // The start's init runs here, as onResume follows onCreate; a later resume runs it again.
        init()
        // init's coroutines are launched on Dispatchers.Main and not run inline, so this reset
        // happens before their bodies start.
        categoryIndex = 0
    }
}
