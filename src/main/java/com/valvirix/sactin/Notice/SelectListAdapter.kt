package com.valvirix.sactin.Notice

import com.valvirix.sactin.VoiceMessage.ListChooserAdapter

// The class list of the notice's audience ticks rows as the voice message's recipient list does:
// the same adapter (ListItemModel rows, checkIfAnySelected, setList, selectedList)
typealias SelectListAdapter = ListChooserAdapter
