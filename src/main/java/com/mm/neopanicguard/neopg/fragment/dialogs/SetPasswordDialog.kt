/*
 * Asks for a new password twice, grades its strength while the user types, and passes a non-empty,
 * matching value to the host through SetPasswordListener. A watcher on the first field runs
 * countCriterias on each edit, tints the indicator view with determineColor, and reports any unmet
 * criteria through showError. Once the dialog is shown, the positive button gets a new click
 * handler. Submitting needs only non-empty, equal entries. Strength is advisory.
 */
package com.mm.neopanicguard.neopg.fragment.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.cache.Session

import java.util.regex.Pattern

class SetPasswordDialog : DialogFragment() {
    private val eWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        // Example: "abc" meets no criterion, so the count is 0, the indicator turns red, and all
        // four requirements are listed.
        override fun afterTextChanged(editable: Editable?) {
            val password = editable.toString()
            val pair = countCriterias(password)
            val color = determineColor(pair.first)
            passValidatorView?.setBackgroundColor(color)
            // With all four criteria met the message is empty, so nothing new is shown and any
            // earlier message keeps fading out.
            if (pair.second.isNotEmpty()) showError(pair.second)
        }
    }
    private lateinit var listener: SetPasswordListener
    lateinit var colors: Array<Int>
    private var etPassword: EditText? = null
    private var etPasswordConfirm: EditText? = null
    /**
     * These views are only filled in by initView. Until then, the safe calls in the watcher and
     * showError do nothing.
     */
    private var passValidatorView: View? = null
    private var textViewError: TextView? = null
    /**
     * matches() must cover the whole string, hence the leading and trailing ".*". \W is any
     * non-word character, so a space counts as special.
     */
    private val uppercasePattern: Pattern = Pattern.compile(".*[A-Z].*")
    private val specialSymbolPattern: Pattern = Pattern.compile(".*\\W.*")
    private val oneDigitPattern: Pattern = Pattern.compile("(.*\\d.*)")

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // colors is only assigned when a non-null context arrives.
        if (context != null) colors = arrayOf(ContextCompat.getColor(context, R.color.arrow_red))
        listener = context as SetPasswordListener
    }

    /**
     * The layout is inflated with no parent, and its views are kept in fields so the watcher and
     * showError can reach them.
     */
    private fun initView(): View = LayoutInflater.from(activity?.applicationContext).inflate(R.layout.fragment_update_password, null).apply {
        etPassword = findViewById(com.mm.smartshield.R.id.etPassword)
        etPasswordConfirm = findViewById(com.mm.smartshield.R.id.etPasswordConfirm)
        etPassword?.addTextChangedListener(eWatcher)
        passValidatorView = this.findViewById(R.id.passwordValidatorView)
        textViewError = this.findViewById(R.id.textViewError)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        isCancelable = false
        val dlg = AlertDialog.Builder(activity)
                .setMessage(resources.getString(R.string.update_password))
                .setCancelable(false)
                .setView(initView())
                .setPositiveButton(resources.getString(R.string.yes)) { di, _ ->
                    val passwordText = this@SetPasswordDialog.etPassword?.text
                    val confirmText = this@SetPasswordDialog.etPasswordConfirm?.text
                    val valid = passwordText != null && passwordText.isNotEmpty()
                    if (this::listener.isInitialized && valid) {
                        if (passwordText.toString() == confirmText.toString()) {
                            listener.onPasswordSet(passwordText.toString())
                            dialog.dismiss()
                        }
                    }
                }
                .setNegativeButton(resources.getString(R.string.no)) { _, _ -> dialog.dismiss() }
                .create()

        // Replace the positive button handler so the dialog stays open on invalid input
        dlg.setOnShowListener {
            val button = dlg.getButton(AlertDialog.BUTTON_POSITIVE)
            button.setOnClickListener {
                // The fields are looked up again from the shown dialog instead of using the cached
                // fields.
                val etPassword = dlg.findViewById<EditText>(R.id.etPassword)
                val passwordText = etPassword?.text
                val valid = passwordText?.isNotEmpty() ?: false
                val etPasswordConfirm = dlg.findViewById<EditText>(R.id.etPasswordConfirm)
                val confirmText = etPasswordConfirm?.text

                // If the listener is missing but the input is valid and matching, no branch runs
                // and the dialog simply stays open.
                if (this::listener.isInitialized && valid && passwordText.toString() == confirmText.toString()) {
                    listener.onPasswordSet(passwordText.toString())
                    dialog.dismiss()
                } else if (!valid) showError(("Empty password"))
                else if (passwordText.toString() != confirmText.toString()) showError("Passwords don't match")
            }
        }
        return dlg
    }

    /**
     * Each call sets alpha back to 1 and restarts a 3000 ms fade to 0, so a new message replaces
     * any fade in progress.
     */
    internal fun showError(msg: String) {
        textViewError?.let {
            it.alpha = 1f
            it.text = msg
            it.animate().alpha(0f).setDuration(3000)
        }
    }

    /**
     * Each of the four checks either adds one to the count or appends its requirement to the
     * message. Example: "Abcdefghij1" has 11 characters, an uppercase letter and a digit but no
     * symbol, so it returns 3 and "Password should contain: 1 special character".
     */
    fun countCriterias(password: String): Pair<Int, String> {
        var error = "Password should contain: "
        var sum = 0
        if (password.length >= 10) sum++ else error += "a minimum of 10 characters, "
        if (isMatch(password, uppercasePattern)) sum++ else error += "1 Uppercase character, "
        if (isMatch(password, specialSymbolPattern)) sum++ else error += "1 special character, "
        if (isMatch(password, oneDigitPattern)) sum++ else error += "1 number, "
        // Cutting two characters removes the trailing ", " left by the last failed check.
        error = if (sum == 4) ""
        else error.substring(0, error.length - 2)
        return Pair(sum, error)
    }

    private fun isMatch(password: String, pattern: Pattern): Boolean {
        return pattern.matcher(password).matches()
    }

    /**
     * Counts 0 to 4 each map to a colour, and any other value falls back to red. Colours come from
     * Session.context, not the dialog's context.
     */
    fun determineColor(criteriaCounter: Int): Int = when (criteriaCounter) {
        0 -> ContextCompat.getColor(Session.context, R.color.arrow_red)
        1 -> ContextCompat.getColor(Session.context, R.color.mbg)
        2 -> ContextCompat.getColor(Session.context, R.color.two_criteria)
        3 -> ContextCompat.getColor(Session.context, R.color.three_criteria)
        4 -> ContextCompat.getColor(Session.context, R.color.bluetooth_settings_header_connected)
        else -> ContextCompat.getColor(Session.context, R.color.arrow_red)
    }
}
