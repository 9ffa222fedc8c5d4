/*
 * Builds a data-driven input form inside a fragment: the fields described by a JsonForm are
 * inflated one by one into a container, and every input writes its current answer into the shared
 * formData map keyed by field id. The form comes from MenuRepository or, when absent, is requested
 * through RequestLauncher, whose reply arrives as an EventBus event that calls loadForm again.
 * File fields record which row is active, pass a permission check to reach a picker, and
 * onActivityResult writes the picked File back into that row's entry. Submitting checks the
 * entries against the form's contents and sends formData, and a later event shows the form's
 * success message. Links inside paragraph text are routed by UrlClickSpan, whose content replies
 * arrive as EventMenuContentLoaded and open other screens.
 */
package app.forms

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.OpenableColumns
import android.text.Editable
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.util.Patterns
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import at.evterel.atlibrary.FloatLabeledEditText
import at.evterel.atlibrary.FloatLabeledTextView
import at.evterel.br.AppApplication
import at.evterel.br.R
import at.evterel.br.events.EventFormLoaded
import at.evterel.br.events.EventFormSubmitted
import at.evterel.br.events.EventMenuContentLoaded
import at.evterel.br.events.EventReloadedForm
import at.evterel.br.views.company.details.ContactDetailsActivity
import at.evterel.br.views.company.details.DetailsActivity
import at.evterel.br.views.company.details.FormsActivity
import app.feed.JsonForm
import app.feed.NavItem
import app.feed.PostItem
import app.feed.ThemeConfig
import app.formdata.FormData
import app.formdata.PdfFileType
import loading.LoadingHelper
import app.repository.MenuRepository
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.session.RequestLauncher
import app.session.SessionManager
import app.filepicker.FilePicker
import types.SingleType
import app.ui.HtmlImageGetter
import app.util.EventBusHelper
import app.util.ImageLoader
import app.util.Logger2
import app.util.ToastHelper
import app.filepicker.ImageFileType
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.ArrayList
import java.util.Calendar
import java.util.LinkedHashMap

/**
 * Network replies from RequestLauncher reach this fragment through the four onMessageEvent
 * overloads, so it must stay subscribed while its view exists: onViewCreated registers it and
 * onDestroy unregisters it.
 */
class FormsFragment : Fragment() {

    private lateinit var rootView: View
    private lateinit var titleText: TextView
    private lateinit var formContainer: LinearLayout
    private lateinit var headerImage: ImageView
    private lateinit var successText: TextView

    private var menu: NavItem? = null
    private var form: JsonForm? = null
    /**
     * Answers keyed by field id, in the order each key was first added. Text fields hold a String,
     * radios a String with "||" before any typed free text, checkboxes an ArrayList<String>,
     * consent a Boolean and files a File. A key is absent until the user first touches that field,
     * and validation treats that as unanswered.
     */
    private val formData: MutableMap<String, FormData> = LinkedHashMap()
    private var loadingDialog: LoadingHelper? = null
    /**
     * Watchers for free-form radio options, keyed by field id, "-" and option text, so a watcher
     * can later be detached from the box it was attached to.
     */
    private val radioWatchers: MutableMap<String, TextWatcher> = LinkedHashMap()
    /**
     * Same keying as radioWatchers, for free-form checkbox options.
     */
    private val checkBoxWatchers: MutableMap<String, TextWatcher> = LinkedHashMap()
    /**
     * Upper bound in bytes for picked files: 32 * 1024 * 1024 = 33,554,432. fillForm overwrites it
     * with each form's own limit.
     */
    private var maxFileSize = 32 * 1024 * 1024
    /**
     * Permissions asked for before a file is picked. requestPermissions checks them only on API 28
     * and below, where this array holds just WRITE_EXTERNAL_STORAGE.
     */
    private val permissions: Array<String> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            arrayOf<String>(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        } else {
            arrayOf<String>(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
            )
        }
    /**
     * The file row whose picker is open, with its label, icon and delete button. They are set on
     * tap in createFileField and read in onActivityResult, because the picker result carries no
     * field id.
     */
    private var activeFieldId: String? = null
    private var activeButtonText: TextView? = null
    private var activeButtonIcon: ImageView? = null
    private var activeDeleteButton: ImageButton? = null
    /**
     * Id taken from the last API "single" link tapped in UrlClickSpan. It filters
     * EventMenuContentLoaded and identifies team content to open.
     */
    private var menuId: String? = null

    /**
     * Activity result launchers must be registered before the fragment is created, which a
     * property initializer satisfies. The picker opens only if every requested permission is
     * granted; otherwise the denied names go to onPermissionsDenied.
     */
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
            val total = result.size
            // Equality with the total means none was denied. An empty result counts as fully
            // granted, since 0 equals 0.
            val granted = result.filter { it.value }.size
            if (total == granted) {
                continueAfterPermissions()
            } else {
                val denied = result.filter { !it.value }.keys
                onPermissionsDenied(denied.toTypedArray())
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_forms, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views are bound before loadForm because fillForm writes into them. Registration comes
        // before loading so that the EventFormLoaded reply to a request started in loadForm finds
        // this fragment subscribed.
        bindViews(view)
        EventBusHelper.registerIfAbsent(this)
        loadForm()
    }

    override fun onDestroy() {
        // Clears the repository's current form so a later screen reading getForm() does not reuse
        // this one, then stops event delivery.
        MenuRepository.getInstance().setForm(null)
        EventBusHelper.unregisterIfRegistered(this)
        super.onDestroy()
    }

    private fun bindViews(view: View) {
        rootView = view
        titleText = view.findViewById(R.id.forms_title)
        formContainer = view.findViewById(R.id.forms_container)
        headerImage = view.findViewById(R.id.form_header_image)
        successText = view.findViewById(R.id.forms_success_text)
    }

    /**
     * Resolves the form in three steps: first the repository's current form, then the form cached
     * under the menu's objectId, then a network request. The reply to that request,
     * EventFormLoaded, calls this method again to repeat the lookup.
     */
    private fun loadForm() {
        // A menu that is already set is kept, and the session's pending menu is used only as a
        // fallback.
        if (this.menu == null) {
            this.menu = SessionManager.getInstance().getPendingMenu()
        }
        form = MenuRepository.getInstance().getForm()
        if (form == null) {
            form = MenuRepository.getInstance().getFormById(menu?.objectId)
        }
        Logger2.e("menu: " + this.menu?.getTitle() + " - " + this.menu?.objectId + "; form: " + this.form?.id)
        if (this.form != null) {
            // A form that is found is drawn, and its tracking value is sent through the
            // application object.
            fillForm(this.form!!)
            (activity?.application as AppApplication).sendTrack(this.form!!.tracking)
        } else {
            if (this.menu != null) {
                Logger2.e("start loadForm")
                // Posted to the root view's queue, so the request starts on the main thread after
                // the current pass. With no menu, nothing is requested and the container stays
                // empty.
                rootView.post(Runnable {
                    val currentMenu = menu!!
                    RequestLauncher.getInstance().loadForm(currentMenu, currentMenu.selfLink)
                })
            }
        }
    }

    /**
     * Rebuilds the whole form view from scratch. All answers, watchers and the active file field
     * id are dropped first, so anything typed before a reload is lost.
     */
    private fun fillForm(form: JsonForm) {
        activeFieldId = null
        formData.clear()
        radioWatchers.clear()
        checkBoxWatchers.clear()

        formContainer.removeAllViews()
        // The file size limit in bytes is reset for each form, with 32 MiB used when the form
        // gives none.
        maxFileSize = form.maxFileSize ?: 32 * 1024 * 1024
        // A form that was already answered shows only a notice. The title and header image are
        // hidden and no fields or submit button are built.
        if (form.submitted) {
            headerImage.visibility = View.GONE
            titleText.visibility = View.GONE
            formContainer.addView(createMessageView(getString(R.string.str_poll_already_submitted)))
            return
        }
        titleText.visibility = View.VISIBLE
        titleText.text = Html.fromHtml(form.title)
        Logger2.e("form.title: " + form.title)
        // A null image is treated like an empty one and hides the header.
        if (TextUtils.isEmpty(form.image ?: "")) {
            headerImage.visibility = View.GONE
        } else {
            ImageLoader.loadImageWithDefault(context, form.image, headerImage)
            headerImage.visibility = View.VISIBLE
        }
        // Fields are added in the order of form.contents. Poll types reuse the radio and checkbox
        // builders, so they store answers in the same shapes. Any other type is skipped by
        // continue without adding a view.
        for (content in form.contents) {
            val view = when (content.fieldType) {
                FieldType.TEXT -> createTextField(content)
                FieldType.EMAIL -> createEmailField(content)
                FieldType.PHONE -> createPhoneField(content)
                FieldType.TEXT_AREA -> createTextAreaField(content)
                FieldType.FILE -> createFileField(content)
                FieldType.RADIO -> createRadioField(content)
                FieldType.CHECK_BOX -> createCheckBoxField(content)
                FieldType.DATE -> createDateField(content)
                FieldType.TIME -> createTimeField(content)
                FieldType.POOL_MULTI -> createCheckBoxField(content)
                FieldType.POOL_SINGLE -> createRadioField(content)
                FieldType.GDPR -> createGdprField(content)
                FieldType.SUBMIT -> createSubmitButton(content, form)
                FieldType.PARAGRAPH -> createParagraphField(content)
                FieldType.IMG -> createImageField(content)
                else -> continue
            }
            formContainer.addView(view)
        }
    }

    /**
     * The answer is the full current text, rewritten on every change. The map entry is created on
     * the first keystroke and kept when the box is emptied, so a cleared field stores an empty
     * string.
     */
    private fun createTextField(content: JsonForm.Content): View {
        val inflater = LayoutInflater.from(context)
        // rootView is passed only for layout params. attachToRoot is false, and fillForm adds the
        // view to the container.
        val view = inflater.inflate(R.layout.form_edit, rootView as ViewGroup, false)
        val floatingText = view.findViewById<FloatLabeledEditText>(R.id.form_edit_floating)
        val editText: EditText = view.findViewById(R.id.form_edit)
        val description = view.findViewById<TextView>(R.id.form_description)
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (formData[content.id] == null) {
                    formData[content.id] = FormData(content.id, content.fieldType, s.toString())
                } else {
                    formData[content.id]?.data = s.toString()
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        // Required fields are marked by appending " *" to the floating label.
        floatingText.hint = content.name + if (content.required) " *" else ""
        description.text = Html.fromHtml(content.description)
        return view
    }

    /**
     * Same wiring as createTextField with the email layout. The address format is checked in
     * validateField only when the field is required.
     */
    private fun createEmailField(content: JsonForm.Content): View {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.form_email, rootView as ViewGroup, false)
        val floatingText = view.findViewById<FloatLabeledEditText>(R.id.form_edit_floating)
        val editText: EditText = view.findViewById(R.id.form_edit)
        val description = view.findViewById<TextView>(R.id.form_description)
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (formData[content.id] == null) {
                    formData[content.id] = FormData(content.id, content.fieldType, s.toString())
                } else {
                    formData[content.id]?.data = s.toString()
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        floatingText.hint = content.name + if (content.required) " *" else ""
        description.text = Html.fromHtml(content.description)
        return view
    }

    /**
     * Same wiring with the phone layout. Patterns.PHONE is applied only to required phone fields
     * at submit time.
     */
    private fun createPhoneField(content: JsonForm.Content): View {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.form_phone, rootView as ViewGroup, false)
        val floatingText = view.findViewById<FloatLabeledEditText>(R.id.form_edit_floating)
        val editText: EditText = view.findViewById(R.id.form_edit)
        val description = view.findViewById<TextView>(R.id.form_description)
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (formData[content.id] == null) {
                    formData[content.id] = FormData(content.id, content.fieldType, s.toString())
                } else {
                    formData[content.id]?.data = s.toString()
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        floatingText.hint = content.name + if (content.required) " *" else ""
        description.text = Html.fromHtml(content.description)
        return view
    }

    /**
     * Multi-line variant, validated like a plain text field.
     */
    private fun createTextAreaField(content: JsonForm.Content): View {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.form_text_area, rootView as ViewGroup, false)
        val floatingText = view.findViewById<FloatLabeledEditText>(R.id.form_edit_floating)
        val editText: EditText = view.findViewById(R.id.form_edit)
        val description = view.findViewById<TextView>(R.id.form_description)
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (formData[content.id] == null) {
                    formData[content.id] = FormData(content.id, content.fieldType, s.toString())
                } else {
                    formData[content.id]?.data = s.toString()
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        floatingText.hint = content.name + if (content.required) " *" else ""
        description.text = Html.fromHtml(content.description)
        return view
    }

    /**
     * Button-like row that opens a file picker. Its entry's data stays null until onActivityResult
     * stores a File.
     */
    private fun createFileField(content: JsonForm.Content): View {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.form_button, rootView as ViewGroup, false)
        val floatingText = view.findViewById<FloatLabeledTextView>(R.id.form_button_floating)
        val textView: TextView = view.findViewById(R.id.form_button_text)
        val imageView = view.findViewById<ImageView>(R.id.form_button_icon)
        val deleteButton = view.findViewById<ImageButton>(R.id.form_delete_button)
        val description = view.findViewById<TextView>(R.id.form_description)
        imageView.setImageResource(R.mipmap.icon_file)
        // Clearing removes the whole entry. A required file field then fails validation, and the
        // next tap starts again from an entry with null data.
        deleteButton.setOnClickListener {
            if (formData[content.id] != null) {
                formData.remove(content.id)
                imageView.visibility = View.VISIBLE
                deleteButton.visibility = View.GONE
                textView.text = ""
            }
        }
        // Remembers which row started the picker, because the result callback has no other way to
        // find it.
        view.setOnClickListener {
            activeFieldId = content.id
            activeButtonText = textView
            activeButtonIcon = imageView
            activeDeleteButton = deleteButton
            // An entry must exist before the picker returns, since onActivityResult assigns
            // through formData[fieldId]?.data, and that does nothing for a missing key. An
            // existing entry keeps its earlier file until a new one is picked.
            formData[content.id] = formData[content.id] ?: FormData(content.id, content.fieldType, null)
            // Calls the fragment's private one-argument helper, which reaches the picker either
            // directly or after the permission dialog.
            requestPermissions(permissions)

        }
        floatingText.hint = content.name + if (content.required) " *" else ""
        description.text = Html.fromHtml(content.description)
        return view
    }

    /**
     * Date row whose answer is a day.month.year string. The delete button removes the entry and
     * shows the calendar icon again.
     */
    private fun createDateField(content: JsonForm.Content): View {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.form_button, rootView as ViewGroup, false)
        val floatingText = view.findViewById<FloatLabeledTextView>(R.id.form_button_floating)
        val textView: TextView = view.findViewById(R.id.form_button_text)
        val imageView = view.findViewById<ImageView>(R.id.form_button_icon)
        val deleteButton = view.findViewById<ImageButton>(R.id.form_delete_button)
        val description = view.findViewById<TextView>(R.id.form_description)
        imageView.setImageResource(R.mipmap.icon_calendar)
        deleteButton.setOnClickListener {
            if (formData[content.id] != null) {
                formData.remove(content.id)
                imageView.visibility = View.VISIBLE
                deleteButton.visibility = View.GONE
                textView.text = ""
            }
        }
        view.setOnClickListener {
            // The dialog opens on today's date every time, not on the stored value.
            val calendar = Calendar.getInstance()
            val year = calendar.get(Calendar.YEAR)
            val month = calendar.get(Calendar.MONTH)
            val day = calendar.get(Calendar.DAY_OF_MONTH)
            // With no context, for example after the fragment is detached, no dialog is built and
            // the tap does nothing.
            val datePickerDialog = context?.let { it1 ->
                DatePickerDialog(
                    it1,
                    { _, selectedYear, selectedMonth, selectedDay ->
                        val day = String.format("%02d", selectedDay)
                        // DatePickerDialog reports months from 0, hence the +1. Day 5 of month
                        // index 2 becomes "05.03" followed by the year.
                        val month = String.format("%02d", selectedMonth + 1)
                        val formattedDate = "$day.$month.$selectedYear"
                        textView.text = formattedDate
                        imageView.visibility = View.GONE
                        deleteButton.visibility = View.VISIBLE
                        if (formData[content.id] == null) {
                            formData[content.id] =
                                FormData(content.id, content.fieldType, formattedDate)
                        } else {
                            formData[content.id]?.data = formattedDate
                        }
                    },
                    year,
                    month,
                    day
                )
            }
            datePickerDialog?.show()
        }
        floatingText.hint = content.name + if (content.required) " *" else ""
        description.text = Html.fromHtml(content.description)
        return view
    }

    /**
     * Time row storing a zero-padded hours:minutes string. Picking 9:05 stores "09:05".
     */
    private fun createTimeField(content: JsonForm.Content): View {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.form_button, rootView as ViewGroup, false)
        val floatingText = view.findViewById<FloatLabeledTextView>(R.id.form_button_floating)
        val textView: TextView = view.findViewById(R.id.form_button_text)
        val imageView = view.findViewById<ImageView>(R.id.form_button_icon)
        val deleteButton = view.findViewById<ImageButton>(R.id.form_delete_button)
        val description = view.findViewById<TextView>(R.id.form_description)
        imageView.setImageResource(R.mipmap.icon_clock)
        deleteButton.setOnClickListener {
            if (formData[content.id] != null) {
                formData.remove(content.id)
                imageView.visibility = View.VISIBLE
                deleteButton.visibility = View.GONE
                textView.text = ""
            }
        }
        view.setOnClickListener {
            val calendar = Calendar.getInstance()
            val hour = calendar.get(Calendar.HOUR_OF_DAY)
            val minute = calendar.get(Calendar.MINUTE)
            // The dialog starts at the current time, and the final true selects 24-hour mode, so
            // stored hours run from 00 to 23.
            val timePickerDialog = context?.let { it1 ->
                TimePickerDialog(
                    it1,
                    { _, selectedHour, selectedMinute ->
                        val formattedTime = String.format("%02d", selectedHour) + ":" +
                                String.format("%02d", selectedMinute)
                        textView.text = formattedTime
                        imageView.visibility = View.GONE
                        deleteButton.visibility = View.VISIBLE
                        if (formData[content.id] == null) {
                            formData[content.id] =
                                FormData(content.id, content.fieldType, formattedTime)
                        } else {
                            formData[content.id]?.data = formattedTime
                        }
                    },
                    hour,
                    minute,
                    true
                )
            }
            timePickerDialog?.show()
        }
        floatingText.hint = content.name + if (content.required) " *" else ""
        description.text = Html.fromHtml(content.description)
        return view
    }

    /**
     * Single-choice list built from content.options, which must not be null. All option rows share
     * radioList and editList, so a tap can reset every sibling before marking its own.
     */
    private fun createRadioField(content: JsonForm.Content): View {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.form_optins_container, rootView as ViewGroup, false)
        val title = view.findViewById<TextView>(R.id.form_title)
        val description = view.findViewById<TextView>(R.id.form_description)
        val radioList = arrayListOf<ImageView>()
        val editList = arrayListOf<EditText>()
        for (option in content.options!!) {
            val inflaterCheckBox = LayoutInflater.from(context)
            val viewCheckBox =
                inflaterCheckBox.inflate(R.layout.form_radio, view as ViewGroup, false)
            val background = viewCheckBox.findViewById<View>(R.id.form_radio_container)
            val image = viewCheckBox.findViewById<ImageView>(R.id.form_radio)
            val editText = viewCheckBox.findViewById<EditText>(R.id.form_edit)
            viewCheckBox.findViewById<TextView>(R.id.form_description).text =
                Html.fromHtml(option.description)
            radioList.add(image)
            editList.add(editText)
            viewCheckBox.findViewById<TextView>(R.id.form_text).text = Html.fromHtml(option.text)
            view.addView(viewCheckBox)
            // Tapping a row makes it the only checked one and replaces the stored answer. The loop
            // hides every option's edit box and removes from each box the watcher stored under the
            // tapped option's key.
            background.setOnClickListener {
                radioList.forEach { it.setImageResource(R.mipmap.icon_radio_unchecked) }
                editList.forEach { editText ->
                    editText.visibility = View.GONE
                    if (radioWatchers[content.id + "-" + option.text] != null) {
                        editText.removeTextChangedListener(radioWatchers[content.id + "-" + option.text])
                    }
                }
                image.setImageResource(R.mipmap.icon_radio_checked)
                // A free-form option is stored as its text plus "||" and then whatever its box
                // holds. Choosing "Other" and typing "blue" gives "Other||blue". Right after the
                // first selection it is "Other||", which validation rejects as unfilled free text.
                val value = if (option.freeForm) option.text + "||" + editText.text else option.text
                if (formData[content.id] == null) {
                    formData[content.id] = FormData(content.id, content.fieldType, value)
                } else {
                    formData[content.id]?.data = value
                }
                // For a free-form option, a fresh watcher is stored and attached on every tap.
                // Each keystroke then rewrites the answer as option text, "||" and the typed text.
                if (option.freeForm) {
                    editText.visibility = View.VISIBLE
                    radioWatchers[content.id + "-" + option.text] = (object : TextWatcher {
                        override fun beforeTextChanged(s: CharSequence, p1: Int, p2: Int, p3: Int) {}
                        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                            if (formData[content.id] == null) {
                                formData[content.id] = FormData(
                                    content.id,
                                    content.fieldType,
                                    option.text + "||" + s
                                )
                            } else {
                                formData[content.id]?.data = option.text + "||" + s
                            }
                        }

                        override fun afterTextChanged(s: Editable?) {}
                    })
                    editText.addTextChangedListener(radioWatchers[content.id + "-" + option.text])
                } else {
                    editText.visibility = View.GONE
                    if (radioWatchers[content.id + "-" + option.text] != null) {
                        editText.removeTextChangedListener(radioWatchers[content.id + "-" + option.text])
                    }
                }
            }
        }
        Logger2.e("content.required: " + content.required)
        // The name is rendered from HTML and then flattened to plain text so that " *" can be
        // appended.
        title.text = Html.fromHtml(content.name).toString() + if (content.required) " *" else ""
        description.text = Html.fromHtml(content.description)
        return view
    }

    /**
     * Multi-choice list whose answer is an ArrayList<String> of checked options, with free-form
     * options stored as text, "||" and typed text. Each row's checked state lives in its image
     * tag, which starts null and so counts as unchecked.
     */
    private fun createCheckBoxField(content: JsonForm.Content): View {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.form_optins_container, rootView as ViewGroup, false)
        val title = view.findViewById<TextView>(R.id.form_title)
        val description = view.findViewById<TextView>(R.id.form_description)
        for (option in content.options!!) {
            val inflaterCheckBox = LayoutInflater.from(context)
            val viewCheckBox =
                inflaterCheckBox.inflate(R.layout.form_check_box, view as ViewGroup, false)
            val background = viewCheckBox.findViewById<View>(R.id.form_checkbox_container)
            val image = viewCheckBox.findViewById<ImageView>(R.id.form_checkbox)
            val text = viewCheckBox.findViewById<TextView>(R.id.form_text)
            val editText = viewCheckBox.findViewById<EditText>(R.id.form_edit)
            viewCheckBox.findViewById<TextView>(R.id.form_description).text =
                Html.fromHtml(option.description)
            text.text = Html.fromHtml(option.text)
            view.addView(viewCheckBox)
            background.setOnClickListener {
                // A tag equal to the checked icon means this tap unchecks the option.
                if (image.tag == R.mipmap.icon_checkbox) {
                    image.setImageResource(R.mipmap.icon_checkbox_unchecked)
                    image.tag = R.mipmap.icon_checkbox_unchecked
                    val formField = formData[content.id]
                    if (formField != null && formField.data != null) {
                        // The list is changed in place; the cast returns the object that the map
                        // entry already holds.
                        val list = formField.data as ArrayList<String>
                        for (item in list) {
                            // The option text is matched whole, or followed by "||" so an entry
                            // that carries typed text ("Other||blue") is matched by its option text
                            // "Other". Only the first match is removed, and the loop breaks at
                            // once, which keeps the removal from disturbing the iteration.
                            if (item == option.text || item.startsWith(option.text + "||")) {
                                list.remove(item)
                                formData[content.id] = formField
                                break
                            }
                        }
                    }
                    // Hiding the box and detaching its watcher keeps later typing from adding the
                    // option back. The typed text stays in the hidden box.
                    if (option.freeForm) {
                        editText.visibility = View.GONE
                        val watcher = checkBoxWatchers[content.id + "-" + option.text]
                        if (watcher != null) {
                            editText.removeTextChangedListener(watcher)
                        }
                    }
                } else {
                    val formField = formData[content.id]
                    if (formField != null) {
                        val list = formField.data as ArrayList<String>
                        // A maxOptions of 0 or less means no limit. With maxOptions 2 and two
                        // entries already stored, the tap shows an error and leaves both the list
                        // and the icon unchanged.
                        if (content.maxOptions > 0 && list.size >= content.maxOptions) {
                            ToastHelper.showErrorToast(
                                context, getString(
                                    R.string.str_invalid_max_options,
                                    content.maxOptions.toString()
                                )
                            )
                            return@setOnClickListener
                        }
                        // Reuses any text still in the box, so re-checking "Other" after typing
                        // "blue" adds "Other||blue".
                        val optionText = if (option.freeForm) option.text + "||" + editText.text else option.text
                        list.add(optionText)
                        formField.data = list
                    } else {
                        val list = arrayListOf<String>()
                        // A brand-new list starts with "Other||" for a free-form option. Text
                        // already in the box is ignored until the next keystroke.
                        list.add(if (option.freeForm) option.text + "||" else option.text)
                        formData[content.id] = FormData(content.id, content.fieldType, list)
                    }
                    formData[content.id] = formData[content.id]!!
                    image.setImageResource(R.mipmap.icon_checkbox)
                    image.tag = R.mipmap.icon_checkbox
                    if (option.freeForm) {
                        editText.visibility = View.VISIBLE
                        // Each keystroke drops the option's old "||" entry and appends a new one,
                        // so that entry moves to the end: ["Other||bl", "A"] becomes ["A",
                        // "Other||blue"].
                        val watcher = object : TextWatcher {
                            override fun beforeTextChanged(s: CharSequence, p1: Int, p2: Int, p3: Int) {}
                            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                                val field = formData[content.id]
                                if (field != null) {
                                    val list = field.data as ArrayList<String>
                                    for (item in list) {
                                        if (item.startsWith(option.text + "||")) {
                                            list.remove(item)
                                            break
                                        }
                                    }
                                    list.add(option.text + "||" + s)
                                    field.data = list
                                } else {
                                    val list = arrayListOf<String>()
                                    list.add(option.text + "||" + s)
                                    formData[content.id] =
                                        FormData(content.id, content.fieldType, list)
                                }
                                formData[content.id] = formData[content.id]!!
                            }

                            override fun afterTextChanged(s: Editable?) {}
                        }
                        // Replaces any earlier watcher under the same key. That earlier watcher
                        // was detached when the option was last unchecked.
                        checkBoxWatchers[content.id + "-" + option.text] = watcher
                        editText.addTextChangedListener(watcher)
                    } else {
                        editText.visibility = View.GONE
                        val watcher = checkBoxWatchers[content.id + "-" + option.text]
                        if (watcher != null) {
                            editText.removeTextChangedListener(watcher)
                        }
                    }
                    Logger2.e("formData[content.id]: " + formData[content.id])
                }
            }
        }
        Logger2.e("content.required: " + content.required)
        title.text =
            Html.fromHtml(content.name).toString() + if (content.required) " *" else ""
        description.text = Html.fromHtml(content.description)
        return view
    }

    /**
     * Consent row storing true or false, and only the checkbox image reacts to taps. Links in its
     * text keep their plain URLSpans and are opened by LinkMovementMethod, not by UrlClickSpan.
     */
    private fun createGdprField(content: JsonForm.Content): View {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.form_gdpr, rootView as ViewGroup, false)
        val textView = view.findViewById<TextView>(R.id.form_text)
        val image = view.findViewById<ImageView>(R.id.form_checkbox)
        image.setOnClickListener {
            // The tag starts null, so the first tap checks the box and stores true.
            if (image.tag == R.mipmap.icon_checkbox) {
                image.setImageResource(R.mipmap.icon_checkbox_unchecked)
                image.tag = R.mipmap.icon_checkbox_unchecked
                if (formData[content.id] == null) {
                    formData[content.id] = FormData(content.id, content.fieldType, false)
                } else {
                    formData[content.id]?.data = false
                }
            } else {
                image.setImageResource(R.mipmap.icon_checkbox)
                image.tag = R.mipmap.icon_checkbox
                if (formData[content.id] == null) {
                    formData[content.id] = FormData(content.id, content.fieldType, true)
                } else {
                    formData[content.id]?.data = true
                }
            }
            formData[content.id] = formData[content.id]!!
        }
        textView.text = Html.fromHtml(content.text)
        textView.movementMethod = LinkMovementMethod.getInstance()
        return view
    }

    /**
     * The button's colors come from the session's theme settings and its label from the field
     * name. A click validates the answers and sends this form.
     */
    private fun createSubmitButton(content: JsonForm.Content, form: JsonForm): View {
        Logger2.e("createSubmit")
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.form_submit, rootView as ViewGroup, false)
        val theme: ThemeConfig = SessionManager.getInstance().settings
        val button = view.findViewById<Button>(R.id.form_button)
        button.setBackgroundColor(theme.buttonBgColor)
        button.setTextColor(theme.buttonTextColor)
        button.text = content.name
        button.setOnClickListener {
           submitForm(form)
        }
        return view
    }


    /**
     * Static HTML text whose links are routed through UrlClickSpan by setHtmlText. A null content
     * shows as empty.
     */
    private fun createParagraphField(content: JsonForm.Content): View {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.form_text, rootView as ViewGroup, false)
        val textView = view.findViewById<TextView>(R.id.form_text)
        setHtmlText(textView, content.content ?: "")
        return view
    }

    /**
     * HTML block whose <img> tags are resolved into the text view by HtmlImageGetter. No movement
     * method is set here, and links keep their default spans.
     */
    private fun createImageField(content: JsonForm.Content): View {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.form_text, rootView as ViewGroup, false)
        val textView = view.findViewById<TextView>(R.id.form_text)
        val imageGetter: Html.ImageGetter = HtmlImageGetter(getContext(), textView)
        // FROM_HTML_MODE_LEGACY is used on API 24 and up; older versions only offer the overload
        // without flags.
        val text: Spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(
                content.content, Html.FROM_HTML_MODE_LEGACY, imageGetter,null
            )
        } else {
            Html.fromHtml(content.content, imageGetter,null)
        }
        textView.text = text
        return view
    }

    /**
     * Centered plain text, used for the already-submitted notice.
     */
    private fun createMessageView(message: String): View {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.form_text, rootView as ViewGroup, false)
        val textView = view.findViewById<TextView>(R.id.form_text)
        textView.gravity = Gravity.CENTER_HORIZONTAL
        textView.text = message
        return view
    }

    /**
     * Only API 28 and below check storage permissions here; newer versions go straight to the
     * picker. Only permissions not yet granted are requested.
     */
    private fun requestPermissions(permissions: Array<String>) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            val toRequest = mutableListOf<String>()
            // map marks each ungranted permission false and collects it, so contains(false) is
            // true exactly when toRequest is not empty.
            val needRequest = permissions.map { permission ->
                if (ContextCompat.checkSelfPermission(requireContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                    toRequest.add(permission)
                    false
                } else true
            }.contains(false)
            if (needRequest) {
                permissionLauncher.launch(toRequest.toTypedArray())
                return
            }
        }
        continueAfterPermissions()
    }

    /**
     * Denial is only logged. The picker does not open, and the active field keeps its null data.
     */
    private fun onPermissionsDenied(deniedPermissions: Array<String>) {
        Logger2.e("onPermissionDenied")
    }

    private fun continueAfterPermissions() {
        launchFilePicker()
    }

    /**
     * Above API 28 the system document picker is shown through a chooser, with EXTRA_MIME_TYPES
     * accepting images and PDFs. At or below it, the FilePicker library is asked for one image or
     * PDF. Both paths report under PICK_FILE_CALL.
     */
    private fun launchFilePicker() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.setType("application/pdf")
            intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf<String>("image/*", "application/pdf") )
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            val chooserIntent =
                Intent.createChooser(intent, getString(R.string.str_file_picker))
            // The fragment's own startActivityForResult is used so that the result comes back to
            // this fragment's onActivityResult.
            startActivityForResult(chooserIntent, PICK_FILE_CALL)
        } else {
            FilePicker.from(this).enableSingleChoice().registerFileType(listOf(ImageFileType(), PdfFileType())).forResult(
                PICK_FILE_CALL
            )
        }
    }

    /**
     * Checks the answers, then sends them. Required fields go through validateField, and optional
     * choice fields are only checked for a chosen free-form option left blank. The first problem
     * shows a toast and stops, so later fields are not checked.
     */
    private fun submitForm(form: JsonForm) {
        Logger2.e("onSubmit")
        // With no answers at all, nothing happens and no message is shown, even when the form has
        // required fields.
        if (formData.isEmpty()) {
            Logger2.e("no data onSubmit")
            return
        }
        for (content in form.contents) {
            Logger2.e("content.formFieldType: " + content.fieldType)
            if (content.required) {
                Logger2.e("content.required")
                if (!validateField(content)) {
                    return
                }
            } else {
                val field = formData[content.id]
                if (field != null) {
                    when (content.fieldType) {
                        FieldType.RADIO, FieldType.POOL_SINGLE -> {
                            if (field.data != null && field.data is String) {
                                val value = field.data as String
                                // "Other||" leaves an empty substring after "||", so the toast
                                // names "Other"; "Other||blue" passes.
                                if (value.contains("||")) {
                                    val subString =
                                        value.substring(value.indexOf("||") + 2)
                                    if (subString.isEmpty()) {
                                        ToastHelper.showErrorToast(
                                            context, getString(
                                                R.string.str_invalid_edit,
                                                value.substring(0, value.indexOf("||"))
                                            )
                                        )
                                        return
                                    }
                                }
                            }
                        }

                        // Each checked free-form entry is checked the same way. An empty list
                        // passes for optional fields.
                        FieldType.CHECK_BOX, FieldType.POOL_MULTI -> {
                            if (field.data != null && field.data is ArrayList<*>) {
                                if (!(field.data as ArrayList<*>).isEmpty()) {
                                    val list =
                                        field.data as ArrayList<String?>
                                    for (item in list) {
                                        if (item != null && item.contains("||")) {
                                            val subString =
                                                item.substring(item.indexOf("||") + 2)
                                            if (subString.isEmpty()) {
                                                ToastHelper.showErrorToast(
                                                    context, getString(
                                                        R.string.str_invalid_edit,
                                                        item.substring(
                                                            0,
                                                            item.indexOf("||")
                                                        )
                                                    )
                                                )
                                                return
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        else -> {}
                    }
                }
            }
        }
        // The loading overlay stays up until EventFormSubmitted arrives. The map is sent as it is,
        // in insertion order and with the value shape each field type stores.
        showLoading(true)
        RequestLauncher.getInstance().submitForm(form.submitEndPoint, form.id, form.singleType, formData)
    }

    /**
     * Returns false after a type-specific toast when a required field has no usable answer, and
     * true otherwise. A missing entry or null data fails every type checked here. Types not
     * listed, such as paragraph, image and submit, always pass.
     */
    private fun validateField(content: JsonForm.Content): Boolean {
        val field = formData[content.id]
        when (content.fieldType) {
            // Text and text areas need a non-empty string. A box typed into and then cleared holds
            // "" and fails.
            FieldType.TEXT, FieldType.TEXT_AREA -> {
                if (field == null || field.data == null ||
                    (field.data is String && TextUtils.isEmpty(field.data as String))
                ) {
                    ToastHelper.showErrorToast(
                        context,
                        getString(R.string.str_invalid_edit, content.name)
                    )
                    return false
                }
            }

            FieldType.EMAIL -> {
                if (field == null || field.data == null || (field.data is String &&
                            !Patterns.EMAIL_ADDRESS
                                .matcher(field.data as String)
                                .matches())
                ) {
                    ToastHelper.showErrorToast(
                        context,
                        getString(R.string.str_invalid_email, content.name)
                    )
                    return false
                }
            }

            // The stored string must fully match Patterns.PHONE.
            FieldType.PHONE -> {
                if (field == null || field.data == null || (field.data is String &&
                            !Patterns.PHONE
                                .matcher(field.data as String)
                                .matches())
                ) {
                    ToastHelper.showErrorToast(
                        context,
                        getString(R.string.str_invalid_phone, content.name)
                    )
                    return false
                }
            }

            // Needs a File that still exists on disk. A picked file that was later removed from
            // the cache fails here.
            FieldType.FILE -> {
                if (field != null && field.data != null && field.data != null &&
                    (field.data as File).exists()
                ) {
                } else {
                    ToastHelper.showErrorToast(
                        context,
                        getString(R.string.str_invalid_file, content.name)
                    )
                    return false
                }
            }

            // A radio answer must be non-empty and, for a free-form option, must carry text after
            // "||".
            FieldType.RADIO -> {
                if (field != null && field.data != null) {
                    if (field.data is String && TextUtils.isEmpty(field.data as String)) {
                        ToastHelper.showErrorToast(
                            context,
                            getString(R.string.str_invalid_radio, content.name)
                        )
                        return false
                    }
                    if (field.data != null && field.data is String &&
                        (field.data as String).contains("||")
                    ) {
                        val subString =
                            (field.data as String).substring((field.data as String).indexOf("||") + 2)
                        if (subString.isEmpty()) {
                            ToastHelper.showErrorToast(
                                context, getString(
                                    R.string.str_invalid_edit,
                                    (field.data as String).substring(0, (field.data as String).indexOf("||"))
                                )
                            )
                            return false
                        }
                    }
                } else {
                    ToastHelper.showErrorToast(
                        context,
                        getString(
                            R.string.str_invalid_radio, content.name
                        )
                    )
                    return false
                }
            }

            // Same rules as RADIO, but the poll messages do not name the field.
            FieldType.POOL_SINGLE -> {
                if (field != null && field.data != null) {
                    if (field.data is String && TextUtils.isEmpty(field.data as String)) {
                        ToastHelper.showErrorToast(
                            context,
                            getString(R.string.str_invalid_poll_radio)
                        )
                        return false
                    }
                    if (field.data != null && field.data is String &&
                        (field.data as String).contains("||")
                    ) {
                        val subString =
                            (field.data as String).substring((field.data as String).indexOf("||") + 2)
                        if (subString.isEmpty()) {
                            ToastHelper.showErrorToast(
                                context, getString(
                                    R.string.str_invalid_edit,
                                    (field.data as String).substring(0, (field.data as String).indexOf("||"))
                                )
                            )
                            return false
                        }
                    }
                } else {
                    ToastHelper.showErrorToast(
                        context,
                        getString(R.string.str_invalid_poll_radio)
                    )
                    return false
                }
            }

            // Checkboxes must keep at least one entry. Unchecking every option leaves an empty
            // list rather than a missing entry, and the size check catches it.
            FieldType.CHECK_BOX -> {
                if (field != null && field.data != null) {
                    if (field.data is ArrayList<*> && (field.data as ArrayList<*>).size == 0) {
                        ToastHelper.showErrorToast(
                            context, getString(
                                R.string.str_invalid_check_box,
                                content.name
                            )
                        )
                        return false
                    }
                    val list = field.data as ArrayList<String?>
                    for (item in list) {
                        if (item != null && item.contains("||")) {
                            val subString =
                                item.substring(item.indexOf("||") + 2)
                            if (subString.isEmpty()) {
                                ToastHelper.showErrorToast(
                                    context, getString(
                                        R.string.str_invalid_edit,
                                        item.substring(
                                            0,
                                            item.indexOf("||")
                                        )
                                    )
                                )
                                return false
                            }
                        }
                    }
                } else {
                    ToastHelper.showErrorToast(
                        context,
                        getString(R.string.str_invalid_check_box, content.name)
                    )
                    return false
                }
            }

            // Date and time need the string their picker set. Their delete buttons remove the
            // entry, which fails here.
            FieldType.DATE -> {
                if (field == null || field.data == null ||
                    (field.data is String && TextUtils.isEmpty(field.data as String))
                ) {
                    ToastHelper.showErrorToast(
                        context,
                        getString(R.string.str_invalid_date, content.name)
                    )
                    return false
                }
            }

            FieldType.TIME -> {
                if (field == null || field.data == null ||
                    (field.data is String && TextUtils.isEmpty(field.data as String))
                ) {
                    ToastHelper.showErrorToast(
                        context,
                        getString(R.string.str_invalid_time, content.name)
                    )
                    return false
                }
            }

            FieldType.POOL_MULTI -> {
                if (field != null && field.data != null) {
                    if (field.data is ArrayList<*> && (field.data as ArrayList<*>).size == 0) {
                        ToastHelper.showErrorToast(
                            context, getString(R.string.str_invalid_poll_check_box)
                        )
                        return false
                    }
                    val list = field.data as ArrayList<String?>
                    for (item in list) {
                        if (item != null && item.contains("||")) {
                            val subString =
                                item.substring(item.indexOf("||") + 2)
                            if (subString.isEmpty()) {
                                ToastHelper.showErrorToast(
                                    context, getString(
                                        R.string.str_invalid_edit,
                                        item.substring(
                                            0,
                                            item.indexOf("||")
                                        )
                                    )
                                )
                                return false
                            }
                        }
                    }
                } else {
                    ToastHelper.showErrorToast(
                        context,
                        getString(R.string.str_invalid_poll_check_box)
                    )
                    return false
                }
            }

            // Consent must be true; an unticked box stores false and fails.
            FieldType.GDPR -> {
                if (field == null || field.data == null ||
                    (field.data is Boolean && !(field.data as Boolean))
                ) {
                    ToastHelper.showErrorToast(
                        context,
                        getString(R.string.str_invalid_gdpr)
                    )
                    return false
                }
            }

            else -> {}
        }
        return true
    }

    /**
     * Parses the HTML and swaps every URLSpan for a UrlClickSpan so that taps are routed by this
     * fragment. LinkMovementMethod makes the spans respond to taps.
     */
    private fun setHtmlText(textView: TextView, html: String) {
        val text = Html.fromHtml(html)
        val builder = SpannableStringBuilder(text)
        val urls = builder.getSpans(0, text.length, URLSpan::class.java)
        for (span in urls) {
            replaceUrlSpan(builder, span)
        }
        textView.text = builder
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * The span's range and flags are kept, so the new span covers exactly the same characters as
     * the one it replaces.
     */
    private fun replaceUrlSpan(text: SpannableStringBuilder, span: URLSpan) {
        val start = text.getSpanStart(span)
        val end = text.getSpanEnd(span)
        val flags = text.getSpanFlags(span)
        val clickableSpan = UrlClickSpan(span, this)
        text.setSpan(clickableSpan, start, end, flags)
        text.removeSpan(span)
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
     * needed.
     */
    private fun dialNumber(url: String) {
        val intent = Intent(Intent.ACTION_DIAL)
        intent.setData(Uri.parse(url))
        startActivity(intent)
    }

    /**
     * Hands the URI to whichever app handles ACTION_VIEW for it; mailto: links arrive here.
     */
    private fun openUrl(url: String) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    // Event-Bus
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventFormLoaded) {
        // Reply to a load started in loadForm or after a reload. A failed reply hides any loading
        // overlay and shows the server message.
        if ("success" != event.code) {
            showLoading(false)
            ToastHelper.showErrorToast(context, event.message)
            return
        }
        Logger2.e("EventFormLoaded event.menu.pageId: " + event.menu.objectId + "; form?.id: " + form?.id)
        // While a form is shown, a reply is accepted only if its menu's objectId equals that
        // form's id; replies for other menus are ignored.
        if (form != null && event.menu.objectId != form?.id) {
            return
        }
        if ("success" == event.code) {
            // loadForm repeats the lookup and draws whatever form it now finds.
            loadForm()
        } else {
            ToastHelper.showErrorToast(context, event.message)
        }
    }

    /**
     * Reply to submitForm. The overlay is hidden first, whatever the result.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventFormSubmitted) {
        showLoading(false)
        if ("success" != event.code) {
            ToastHelper.showErrorToast(context, event.message)
            return
        }
        Logger2.e("EventFormSubmitted event.formId: " + event.formId + "; form?.id: " + form?.id)
        // Only a reply for the form on screen is applied.
        if (event.formId == form?.id) {
            if ("success" == event.code) {
               successText.visibility = View.VISIBLE
                // The empty listener makes the success text clickable, so it consumes taps on
                // itself.
                successText.setOnClickListener {
                }
                successText.text =form?.submitMessage
                if (form != null) {
                   // The repository's copy is dropped and form is set to null. An
                   // EventReloadedForm arriving afterwards no longer matches form?.id.
                   MenuRepository.getInstance().clearForm(form!!.id)
                }
                form = null
            } else {
                ToastHelper.showErrorToast(context, event.message)
            }
        }
    }

    /**
     * Reply to an API link tapped in UrlClickSpan; the overlay started there is hidden first.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventMenuContentLoaded) {
        showLoading(false)
        Logger2.e("event.code: " + event.code)
        if ("success" != event.code) {
            ToastHelper.showErrorToast(context, event.message)
            return
        }
        // Replies requested from the main view, or for a view other than this form, belong to
        // other screens. onClick sends this form's id with its request.
        if (event.fromMainView) {
            return
        }
        if (this.form?.id != event.viewId) {
            return
        }

        // With a link id recorded, the reply is dropped only when its formId differs from that id
        // and its content is present with a different objectId.
        if (menuId != null && !event.formId.equals(menuId)) {
            if (menuId != null && event.jsonContent != null && !event.jsonContent.objectId.equals(menuId)) {
                return
            }
        }
        if (event.code == "success") {
            Logger2.e("event.singleType: " + event.singleType)
            // Forms and polls become the repository's current form before FormsActivity starts.
            // The two cases differ only in the title extra.
            if (event.singleType == SingleType.FORM) {
                Logger2.e("start form------------------------")
                val form = MenuRepository.getInstance().getFormById(event.formId)
                MenuRepository.getInstance().setForm(form)
                val intent = Intent(requireActivity(), FormsActivity::class.java)
                intent.putExtra("title", this.getString(R.string.str_form))
                startActivity(intent)
                requireActivity().overridePendingTransition(
                    R.anim.slide_in_right,
                    R.anim.slide_out_left
                )
            } else if (event.singleType == SingleType.POLL) {
                val form = MenuRepository.getInstance().getFormById(event.formId)
                MenuRepository.getInstance().setForm(form)
                val intent = Intent(requireActivity(), FormsActivity::class.java)
                intent.putExtra("title", this.getString(R.string.str_pool))
                startActivity(intent)
                requireActivity().overridePendingTransition(
                    R.anim.slide_in_right,
                    R.anim.slide_out_left
                )
            } else if (event.singleType == SingleType.TEAM) {
                // Team content opens contact details only when the recorded link id equals the
                // reply menu's navItemId.
                Logger2.e("reloadMenuId: " + this.menuId + "; event.menuID:"
                            + event.menu.navItemId)
                if (menuId == event.menu.navItemId) {
                    openContactDetails(
                        menuId!!,
                        event.jsonContent.title,
                        event.jsonContent
                    )
                }
            } else {
                // Any other content opens DetailsActivity with the JSON passed inline and
                // Int.MAX_VALUE as its menu id.
                openDetailsWithJson(
                    event.jsonContent.title, Int.MAX_VALUE.toString(),
                    event.jsonContent
                )
            }
        } else {
            ToastHelper.showErrorToast(context, event.message)
        }
    }

    /**
     * A reload request for the form on screen hides the success text and fetches the form again.
     * Its EventFormLoaded reply leads back to loadForm. Without a menu the request is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventReloadedForm) {
        Logger2.e("EventReloadedForm event.formId: " + event.formId + "; form?.id: " + form?.id)
        if (event.formId.equals(form?.id)) {
            if (menu != null) {
                successText.visibility = View.GONE
                Logger2.e("start loadForm")
                rootView.post(Runnable {
                    val currentMenu = menu!!
                    RequestLauncher.getInstance().loadForm(currentMenu, currentMenu.selfLink)
                })
            }
        }
    }

    /**
     * Links containing ".pdf" anywhere are offered through a chooser typed as PDF; all other links
     * use a plain ACTION_VIEW. If no app can handle the intent, a short toast is shown and the
     * exception goes no further.
     */
    private fun openLinkExternally(url: String?) {
        Logger2.e("jump to system web browser: $url")
        val intent: Intent
        if (url!!.contains(".pdf")) {
            val defaultIntent = Intent(Intent.ACTION_VIEW)
            defaultIntent.setDataAndType(Uri.parse(url), "application/pdf")
            intent = Intent.createChooser(defaultIntent, getString(R.string.str_open_with))
        } else {
            intent = Intent(Intent.ACTION_VIEW)
            intent.setData(Uri.parse(url))
        }
        // NEW_TASK starts the viewer in its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(
                getContext(),
                "No application available to view this link",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Starts DetailsActivity with the title, menu id, navigation type and API link as extras,
     * sliding in from the right.
     */
    private fun openDetailsActivity(
        tabTitle: String?,
        menuId: String?,
        navType: String?,
        apiLink: String?
    ) {
        val intent = Intent(requireActivity(), DetailsActivity::class.java)
        intent.putExtra("title", tabTitle)
        intent.putExtra("menuID", menuId)
        intent.putExtra("navType", navType)
        intent.putExtra("apiLink", apiLink)
        startActivity(intent)
        requireActivity().overridePendingTransition(
            R.anim.slide_in_right,
            R.anim.slide_out_left
        )
    }

    /**
     * Passes the content as a serialized JSON string extra instead of as a link.
     */
    private fun openDetailsWithJson(
        tabTitle: String?,
        menuId: String?,
        jsonObject: PostItem
    ) {
        val intent = Intent(requireActivity(), DetailsActivity::class.java)
        intent.putExtra("title", tabTitle)
        intent.putExtra("menuID", menuId)
        intent.putExtra("jsonContent", jsonObject.json.toString())
        startActivity(intent)
        requireActivity().overridePendingTransition(
            R.anim.slide_in_right,
            R.anim.slide_out_left
        )
    }

    /**
     * Contact screen for team content, given the same extras as openDetailsWithJson.
     */
    private fun openContactDetails(
        menuId: String,
        tabTitle: String?,
        jsonObject: PostItem
    ) {
        val intent = Intent(requireActivity(), ContactDetailsActivity::class.java)
        intent.putExtra("title", tabTitle)
        intent.putExtra("menuID", menuId)
        intent.putExtra("jsonContent", jsonObject.json.toString())
        startActivity(intent)
        requireActivity().overridePendingTransition(
            R.anim.slide_in_right,
            R.anim.slide_out_left
        )
    }

    /**
     * Copies the content behind a content URI into fileOut through file channels. If the resolver
     * returns no descriptor, nothing is copied and fileOut keeps what it had. A copy error is only
     * logged.
     */
    private fun copyUriToFile(uri : Uri , fileOut: File) {
        Logger2.e("uri: "+ uri)
        requireContext().contentResolver.openFileDescriptor(uri, "r")?.let { parcelFileDescriptor ->
                val fileDescriptor = parcelFileDescriptor.fileDescriptor
                val iChannel = FileInputStream(fileDescriptor).channel
                // Opening the output stream truncates fileOut, so a cached file with the same name
                // is overwritten.
                val oChannel = FileOutputStream(fileOut).channel
                try {
                    iChannel.transferTo(0, iChannel.size(), oChannel)
                } catch (e: java.lang.Exception) {
                    Logger2.e(e.toString())
                } finally {
                    iChannel.close()
                    oChannel.close()
                }
                parcelFileDescriptor.close()
        }
    }

    /**
     * Builds the cache path from only the last name segment of displayName, and returns null
     * unless the resolved file sits directly in cacheFolder. "docs/a.pdf" gives cacheFolder/a.pdf.
     * ".." gives cacheFolder/.., whose canonical parent is above cacheFolder, so the result is
     * null.
     */
    private fun cacheFileFor(cacheFolder: File, displayName: String): File? {
        val file = File(cacheFolder, File(displayName).name)
        return if (file.canonicalFile.parentFile == cacheFolder.canonicalFile) file else null
    }

    /**
     * Handles only PICK_FILE_CALL with a successful result, so a cancelled pick leaves the field
     * unchanged. Both branches set fileToSubmit only for a file within maxFileSize.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == PICK_FILE_CALL && resultCode == Activity.RESULT_OK) {
            var fileToSubmit : File? = null
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                val imageUri = data?.data
                if (imageUri != null) {
                    // The display name and size come from the provider's OpenableColumns.
                    val mCursor: Cursor? = requireContext().contentResolver.query(imageUri, null, null, null, null);
                    if (mCursor != null) {
                        val indexedName: Int = mCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                        val sizeIndex: Int = mCursor.getColumnIndex(OpenableColumns.SIZE)
                        mCursor.moveToFirst()
                        val fileSize = mCursor.getLong(sizeIndex)
                        // A file that is too large brings back the pick icon and shows an error.
                        // Nothing is stored, so the entry keeps any earlier file.
                        if (fileSize > maxFileSize) {
                            activeButtonIcon?.visibility = View.VISIBLE
                            activeDeleteButton?.visibility = View.GONE
                            ToastHelper.showErrorToast(
                                context,
                                getString(R.string.str_invalid_file_size)
                            )
                        } else {
                            val fileName: String = mCursor.getString(indexedName)
                            Logger2.e("FileName is: $fileName")
                            // The content is copied into the app cache so that a real File can be
                            // stored and then checked with exists() at submit.
                            val cacheFolder = requireContext().cacheDir
                            // A display name that resolves outside the cache yields null, and the
                            // pick is dropped.
                            fileToSubmit = cacheFileFor(cacheFolder, fileName)
                            if (fileToSubmit != null) {
                                if (!fileToSubmit.exists()) {
                                    fileToSubmit.createNewFile()
                                }
                                this.copyUriToFile(imageUri, fileToSubmit);
                            }
                        }
                        mCursor.close()
                    }
                }
            } else {
                // FilePicker returns paths. Only the first is used, and it is read directly
                // without copying.
                val files: List<String> = FilePicker.obtainData(data)
                if (files.isNotEmpty()) {
                    val file = File(files[0])
                    if (file.length() > maxFileSize) {
                        activeButtonIcon?.visibility = View.VISIBLE
                        activeDeleteButton?.visibility = View.GONE
                        ToastHelper.showErrorToast(
                            context,
                            getString(R.string.str_invalid_file_size)
                        )
                    } else {
                        fileToSubmit = file;
                    }
                }
            }
            if (fileToSubmit != null) {
                val size = fileToSubmit.length()
                Logger2.e("picked file size: " + size)
                // For example, 1,572,864 bytes / 1024 / 1024 = 1.5, shown as "name - 1.50 MB".
                val sizeInMb = size / 1024.0 / 1024.0
                activeButtonText?.text = fileToSubmit.name + " - " + String.format(
                    "%.2f",
                    sizeInMb
                ) + " MB"
                activeButtonIcon?.visibility = View.GONE
                activeDeleteButton?.visibility = View.VISIBLE
                // The File is stored only if the field's entry exists, which createFileField
                // ensured on tap.
                val fieldId = activeFieldId ?: ""
                formData[fieldId]?.data = fileToSubmit
            }
        }
    }

    /**
     * Creates the overlay on first use and only shows or dismisses it when its state differs, so
     * two calls with the same value change nothing.
     */
    private fun showLoading(loading: Boolean) {
        if (this.loadingDialog == null) {
            this.loadingDialog = LoadingHelper(this.getActivity())
        }
        if (loading) {
            if (!this.loadingDialog!!.isShowing()) {
                this.loadingDialog!!.show()
            }
        } else if (this.loadingDialog!!.isShowing()) {
            this.loadingDialog!!.dismiss()
        }
    }

    /**
     * A link in the form's text. An API "single" link is loaded for this form (menuId records its
     * id, the answer is EventMenuContentLoaded); other links go to the app that handles them.
     */
    class UrlClickSpan(span: URLSpan, private val fragment: FormsFragment) : URLSpan(span.url) {
        override fun onClick(widget: View) {
            if (url.contains("/wp-json/meinbr/v2/single/")) {
                // The id is the last path segment after trailing slashes are trimmed: a link
                // ending in "single/123/" gives "123".
                fragment.menuId = url.trimEnd('/').substring(url.trimEnd('/').lastIndexOf('/') + 1)
                fragment.showLoading(true)
                // This form's id goes with the request, and onMessageEvent(EventMenuContentLoaded)
                // compares it before acting.
                RequestLauncher.getInstance().loadMenuContent(fragment.menu, url, fragment.form?.id, false, false, false)
            } else if (url.startsWith("mailto:")) {
                fragment.openUrl(url)
            } else if (url.startsWith("tel:")) {
                fragment.dialNumber(url)
            } else if (url.contains("portal.example/wp-json")) {
                fragment.openDetailsActivity(fragment.menu?.title, Int.MAX_VALUE.toString(), "single", url)
            } else {
                fragment.openLinkExternally(url)
            }
        }
    }

    companion object {
        /**
         * Request code shared by both picker paths and checked in onActivityResult.
         */
        private const val PICK_FILE_CALL = 10401

        /**
         * Takes no arguments. The menu and form come from SessionManager and MenuRepository when
         * the view is created.
         */
        fun newInstance(): FormsFragment = FormsFragment()
    }
}
