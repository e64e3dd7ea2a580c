/*
 * Exposes an AmicoBleScanner's status and found tags to the finder screen and forwards scan and
 * stop calls to it; the factory builds an AmicoViewModel on that scanner whatever class is
 * requested.
 */
package it.valsavik.ambrogiolibrarytest.amico

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/** The tag finder's state: the scanner's status and the tags it found. */
class AmicoViewModel(private val scanner: AmicoBleScanner) : ViewModel() {
    val findStatus = scanner.scanStatus
    val availableFriends = scanner.availableFriends

    fun scan() = scanner.scan()

    fun stopScan() = scanner.stopScan()
}

class AmicoViewModelFactory(private val scanner: AmicoBleScanner) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>) = AmicoViewModel(scanner) as T
}
