/*
 * Fills an about screen with the app version, the device RAM and the Android release with its API
 * level, and makes back leave the activity. The texts are set once while the view is inflated,
 * from the package info, the activity service and the build constants.
 */
package br.cdn.tv.br.stbnative.presentation.profile.about

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import br.cdn.tv.br.stbnative.R
import dagger.hilt.android.AndroidEntryPoint
import br.cdn.tv.br.stbnative.databinding.AboutBinding
import javax.inject.Inject

@AndroidEntryPoint
class AboutFragment : Hilt_AboutFragment() {

    @Inject
    lateinit var pref: SharedPreferences

    private lateinit var binding: AboutBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Binding is assigned before setUpListeners runs, because that method writes into its
        // views.
        return AboutBinding.inflate(inflater, container, false).also {
            binding = it
            setUpListeners()
        }.root
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tied to the view lifecycle, so the callback goes away with the view; back finishes the
        // whole activity instead of returning to an earlier screen.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                requireActivity().finish()
            }
        })
    }

    private fun verifyAndroidVersion(): String {
        val pInfo = requireContext().packageManager.getPackageInfo(requireContext().packageName, 0)
        val version = pInfo.versionName
        return "$version"
    }

    private fun androidName(): String {
        return "${Build.VERSION.RELEASE} (API LEVEL: ${Build.VERSION.SDK_INT})"
    }

    private fun getTotalRam(): String {
        val actManager = requireContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memInfo = ActivityManager.MemoryInfo()
            .apply { actManager.getMemoryInfo(this) }

        val totalRam: Long = memInfo.totalMem
        // Bytes to GiB, rounded: 3,000,000,000 bytes gives about 2.79, so 3; 419,430,400 bytes
        // gives 0.39, which rounds to 0, so the MB value 400 is returned instead. No unit is
        // appended either way.
        val totalRamInGb = Math.round(totalRam / 1.073741824E9)
        val totalRamInMb = (totalRam / 1048576)

        return if (totalRamInGb < 1) {
            totalRamInMb.toString()
        } else {
            totalRamInGb.toString()
        }
    }

    @SuppressLint("")
    private fun setUpListeners() {
        binding.titleView.text = "${getString(R.string.title_version)}:"
        binding.ramView.text = "${verifyAndroidVersion()} RAM: ${getTotalRam()}"
        binding.versionView.text = androidName()
    }
}
