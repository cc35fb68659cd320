// The start harness's host side: runs the app under Robolectric against the backend stand-in,
// follows the activities it starts, applies the viewer's steps and tells what the screen shows.
package br.cdn.tv.br.stbnative

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.media3.ui.PlayerView
import br.cdn.tv.br.stbnative.presentation.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.ShadowToast
import stub.BackendStub
import java.time.Duration

/**
 * Runs the app under Robolectric against a BackendStub it starts itself; close() stops both.
 */
class AppDriver(val backend: BackendStub = BackendStub().start()) {
    val app: Context = RuntimeEnvironment.getApplication()
    val prefs = app.getSharedPreferences("stb_preferences", Context.MODE_PRIVATE)
    /**
     * Controllers of the started activities, with the top one last. The activity getter throws
     * while the stack is empty.
     */
    private val stack = ArrayDeque<ActivityController<out Activity>>()
    /**
     * 960x540 px matches the qualifiers' 960x540 dp at mdpi, where one dp is one pixel.
     */
    private val canvas = Canvas(Bitmap.createBitmap(960, 540, Bitmap.Config.ARGB_8888))

    val activity: Activity get() = stack.last().get()

    init {
        // Written before any launch, so the app reaches this backend's port.
        prefs.edit().putString("BASE_URL", backend.baseUrl).commit()
        // Robolectric's shadow codec stands in for the device's AAC decoder.
        // Each AAC frame decodes to 1024 silent stereo 16-bit samples.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC, ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024) { input, output ->
            input.position(input.limit())
            // 1024 samples x 2 channels x 2 bytes = 4096 bytes.
            output.put(ByteArray(4096))
        })
        // Registered so that a codec lookup for 44.1 kHz stereo AAC-LC finds the decoder above.
        ShadowMediaCodecList.addCodec(
            MediaCodecInfoBuilder.newBuilder().setName("stand-in.aac.decoder").setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                    .setMediaFormat(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2))
                    .setProfileLevels(arrayOf(MediaCodecInfo.CodecProfileLevel().apply { profile = MediaCodecInfo.CodecProfileLevel.AACObjectLC })).build(),
            ).build(),
        )
    }

    fun launch(): AppDriver = apply {
        // setup() takes the activity through create, start and resume, and makes it visible.
        stack += Robolectric.buildActivity(MainActivity::class.java).setup()
        settle(1.0)
    }

    /** Lets [seconds] pass in steps of [step]: the main looper runs its due work while background requests complete. */
    fun settle(seconds: Double = 0.5, step: Double = 0.1) {
        // Always at least one step: settle(0.5) is 5 steps, settle(0.05) is 1.
        repeat((seconds / step).toInt().coerceAtLeast(1)) {
            // idleFor only moves the looper's clock. This real sleep lets the server and the app's
            // background threads answer.
            Thread.sleep(50)
            // Each step moves the app's clock 0.1 s while about 50 ms of wall time passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((step * 1000).toLong()))
            // Robolectric lays views out but does not draw them; a draw steps scrolling
            // animations such as the drawer's slide.
            stack.lastOrNull()?.get()?.window?.decorView?.takeIf { it.width > 0 }?.draw(canvas)
            // Runs after every step, so an activity started mid-wait is set up before the next
            // step.
            follow()
        }
    }

    /** Like [settle]; gives the longest time in ms that one 0.1 s step kept the main thread. */
    fun longestStep(seconds: Double): Long = (1..(seconds * 10).toInt()).maxOf {
        val start = System.nanoTime()
        // This is wall time, so each value includes the 50 ms sleep.
        settle(0.1)
        (System.nanoTime() - start) / 1_000_000
    }

    /** Starts the activity the app last asked for, and drops the finished ones. */
    private fun follow() {
        var next: Intent? = null
        // Drains every pending start. Only the app's last one is started; earlier ones are
        // dropped.
        while (true) {
            // System screens (the permission prompts) are not the app's: only its own activities start.
            val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: break
            // Intents without a component have no package and are skipped as well.
            if (intent.component?.packageName == app.packageName) next = intent
        }
        // CLEAR_TASK destroys the whole stack. Otherwise the old top only stops and stays for
        // Back.
        next?.let { intent ->
            if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) while (stack.isNotEmpty()) stack.removeLast().pause().stop().destroy()
            else stack.lastOrNull()?.pause()?.stop()
            // The intent is passed along so its extras reach the new activity.
            @Suppress("UNCHECKED_CAST")
            stack += Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
        }
        // Finished tops are popped and the one below comes back, as Back would. The bottom
        // activity stays even while finishing.
        while (stack.size > 1 && stack.last().get().isFinishing) {
            stack.removeLast().pause().stop().destroy()
            stack.last().restart().resume()
        }
    }

    /** Signs in through the login form. */
    fun signIn(user: String, password: String) {
        text("input", user)
        text("password", password)
        click("button")
        settle(3.0)
    }

    /** Opens the channel menu with ENTER and picks [channel] in [category]. */
    fun pickChannel(category: String, channel: String) {
        key(KeyEvent.KEYCODE_ENTER)
        settle(1.0)
        click(category)
        settle(1.0)
        click(channel)
        settle(3.0)
    }

    /** A remote key, to the dialog on top when one shows (Back cancels it), else to the activity. */
    fun key(code: Int) {
        val window = dialog()?.window ?: activity.window
        window.decorView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
        window.decorView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
        settle(0.2)
    }

    /**
     * Pre-order and depth-first: a hidden view hides its whole subtree, and a passing parent wins
     * over its children.
     */
    private fun first(v: View?, test: (View) -> Boolean): View? = if (v == null || !v.isShown) null else if (test(v)) v
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { first(g.getChildAt(it), test) } }

    /** The first shown view that passes [test], the dialog's first. */
    private fun shown(test: (View) -> Boolean) = first(dialog()?.window?.decorView, test) ?: first(activity.window.decorView, test)

    /** A view by its id or, for list items and dialog buttons without one, the shown one whose text is [name]. */
    fun view(name: String): View {
        // This is 0 when the app has no id resource of that name.
        val id = app.resources.getIdentifier(name, "id", app.packageName)
        // The dialog is searched first, so its view wins over an activity view with the same id.
        // The text fallback climbs to the nearest ancestor with a click listener; when there is
        // none, the error below is thrown.
        return (if (id == 0) null else dialog()?.findViewById(id) ?: activity.findViewById(id))
            ?: shown { it is TextView && it.text.toString() == name }?.let { v -> generateSequence(v) { it.parent as? View }.firstOrNull { it.hasOnClickListeners() } }
            ?: error("no view $name on ${activity.javaClass.simpleName}")
    }

    /** The clickable Compose node that shows the text [name], else a view by [name] (see [view]). */
    fun click(name: String) {
        val node = composeNodes().firstOrNull { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == name } == true }
        // The node itself, or its nearest ancestor with a click action.
        val clickable = generateSequence(node) { it.parent }.firstOrNull { SemanticsActions.OnClick in it.config }
        // With no such node, or no action on it, this falls back to a view, which throws when none
        // matches.
        clickable?.config?.get(SemanticsActions.OnClick)?.action?.invoke() ?: view(name).performClick()
        settle(0.2)
    }

    /**
     * Types into the field [name]; an empty name types into the first shown field, e.g. a dialog's
     * PIN, or else into the first Compose text field.
     */
    fun text(name: String, value: String) {
        val field = if (name.isEmpty()) shown { it is EditText } else view(name)
        // Throws ClassCastException when the named view is not an EditText. When no field is
        // found, it throws unless a Compose field takes text.
        if (field != null) (field as EditText).setText(value)
        else composeNodes().first { SemanticsActions.SetText in it.config }.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
        settle(0.2)
    }

    /** The semantics nodes of the Compose screens shown, parents before their children. */
    private fun composeNodes(): List<SemanticsNode> {
        val out = mutableListOf<SemanticsNode>()
        fun semantics(node: SemanticsNode) {
            out += node
            node.children.forEach { semantics(it) }
        }
        fun compose(v: View) {
            // The unmerged tree keeps each child's text in its own node. Hidden roots are skipped.
            if (v is ViewRootForTest && v.isShown) semantics(v.semanticsOwner.unmergedRootSemanticsNode)
            if (v is ViewGroup) for (i in 0 until v.childCount) compose(v.getChildAt(i))
        }
        // Only the activity window is searched, so a dialog's Compose content is not.
        compose(activity.window.decorView)
        return out
    }

    /**
     * Null when the last showing dialog is not an AlertDialog, even if an earlier one is.
     */
    fun dialog(): AlertDialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing } as? AlertDialog

    /**
     * Only one level of child fragments is listed; deeper ones are not.
     */
    fun fragments(): List<Fragment> =
        (activity as? FragmentActivity)?.supportFragmentManager?.fragments.orEmpty().flatMap { listOf(it) + it.childFragmentManager.fragments }

    /** The texts shown on screen, the dialog's included. */
    fun texts(): List<String> {
        val out = mutableListOf<String>()
        fun walk(v: View) {
            if (!v.isShown) return
            if (v is TextView && v.text.isNotEmpty()) out += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        // Compose screens: the texts of their semantics nodes.
        composeNodes().forEach { node ->
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { if (it.text.isNotEmpty()) out += it.text }
            node.config.getOrNull(SemanticsProperties.EditableText)?.let { if (it.text.isNotEmpty()) out += it.text }
        }
        // Dialog texts come after the activity's.
        dialog()?.window?.decorView?.let { walk(it) }
        return out
    }

    /** The state of the shown video player: IDLE, BUFFERING, READY or ENDED. */
    fun playerState(): String? {
        // Null when no PlayerView is shown or it has no player.
        val player = (first(activity.window.decorView) { it is PlayerView } as PlayerView?)?.player ?: return null
        // Media3 numbers the states 1 to 4 in this order. For example, state 3 while playing gives
        // "READY playing".
        return listOf("IDLE", "BUFFERING", "READY", "ENDED")[player.playbackState - 1] + if (player.isPlaying) " playing" else ""
    }

    fun screen(): String = buildString {
        append("activity: ${activity.javaClass.simpleName}${if (activity.isFinishing) " (finishing)" else ""}\n")
        append("fragments: ${fragments().joinToString { it.javaClass.simpleName }}\n")
        append("texts: ${texts()}\n")
        ShadowToast.getTextOfLatestToast()?.let { append("toast: $it\n") }
        playerState()?.let { append("player: $it\n") }
        val focus = activity.currentFocus
        // Views without an id show their class name.
        append("focused: ${focus?.let { if (it.id != View.NO_ID) app.resources.getResourceEntryName(it.id) else it.javaClass.simpleName }}\n")
    }

    /** One step: key:NAME, click:id, text:id=value, wait:seconds, refuse:path, serve:path or restart. */
    fun step(step: String) {
        // Splits at the first colon only, so "text:input=a:b" keeps "a:b". "restart" gets an empty
        // argument.
        val (kind, arg) = step.trim().split(":", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
        when (kind) {
            "key" -> key(KeyEvent.keyCodeFromString("KEYCODE_$arg"))
            "click" -> click(arg)
            "text" -> text(arg.substringBefore('='), arg.substringAfter('='))
            "wait" -> settle(arg.toDouble())
            // The stand-in refuses a path (answers 500) or serves it again.
            "refuse" -> backend.failing += arg
            "serve" -> backend.failing -= arg
            // The viewer closes the app and opens it again; what it stored and the stand-in stay.
            "restart" -> { finishAll(); launch() }
            else -> error("unknown step $step")
        }
    }

    private fun finishAll() {
        // The top activity is destroyed first.
        while (stack.isNotEmpty()) stack.removeLast().pause().stop().destroy()
    }

    fun close() {
        finishAll()
        backend.stop()
    }
}
