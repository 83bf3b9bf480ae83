/*
 * Shows three fixed investment-risk notes as a numbered list in a single TextView. buildNotesText
 * assembles one SpannableStringBuilder note by note, and onCreateView inflates the layout, finds
 * the text view and sets the built text on it.
 */
package com.brivibex.ket.marketinsight.revamp

import android.graphics.Typeface
import android.os.Bundle
import android.text.Layout
import android.text.SpannableStringBuilder
import android.text.style.AlignmentSpan
import android.text.style.LeadingMarginSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ui.KeCommonFragment
import com.brivibex.ket.R

class ImportantNotesFragment : KeCommonFragment() {

    private lateinit var importantNotesContentTv: TextView

    /**
     * Each note is appended as a number prefix plus its text, and spans are then laid over it
     * using offsets taken from the builder's length. For the first note, start is 0 and end is 3
     * plus the note's length, because the prefix "1. " has three characters. The margin span
     * covers [0, end), while the alignment and style spans cover only [3, end), which is the note
     * without its number.
     */
    private fun buildNotesText(): SpannableStringBuilder {
        val firstNote = "All investments comes with risk that you may loose all or part of your investments\n"
        val secondNote = "You are responsible for your own investment decisions.\n"
        val thirdNote = "You should read the prospectus, offer information statement and product highlight sheet before making the application to subscribe for the securities or unit in a collective investment scheme"
        val result = SpannableStringBuilder()

        var start = 0
        var end = 0
        result.append("1. ")
        result.append(firstNote)
        end = result.length
        result.setSpan(LeadingMarginSpan.Standard(40, 78), start, end, 0)
        result.setSpan(AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), end - firstNote.length, end, 0)
        result.setSpan(StyleSpan(Typeface.NORMAL), end - firstNote.length, end, 0)

        // The next note starts where this one ended, just after its trailing newline, so the spans
        // of neighbouring notes do not overlap.
        start = end
        result.append("2. ")
        result.append(secondNote)
        end = result.length
        result.setSpan(LeadingMarginSpan.Standard(40, 78), start, end, 0)
        result.setSpan(
            AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER),
            end - secondNote.length,
            end,
            0
        )
        result.setSpan(StyleSpan(Typeface.NORMAL), end - secondNote.length, end, 0)

        start = end
        result.append("3. ")
        result.append(thirdNote)
        end = result.length
        result.setSpan(LeadingMarginSpan.Standard(40, 78), start, end, 0)
        result.setSpan(
            AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER),
            end - thirdNote.length,
            end,
            0
        )
        result.setSpan(StyleSpan(Typeface.NORMAL), end - thirdNote.length, end, 0)
        return result
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment

        val view = inflater.inflate(R.layout.fragment_important_notes, container, false)

        importantNotesContentTv = view.findViewById(R.id.important_notes_content_tv)

        importantNotesContentTv.text = buildNotesText()


        return view
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
