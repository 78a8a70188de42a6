package app.mirror.audio

import androidx.lifecycle.ViewModel

/** The mirroring screen's view model; the screen keeps no state in it yet. */
class MirroringViewModel : ViewModel()
