/*
 * A RecyclerView adapter that shows each category's name as a single TextView row, changes the
 * row's background when it gains or loses focus, and gives every bound row a click handler. That
 * handler is built from the adapter, the row's position and its category.
 */
package app.channel.click

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import adapter.OnCategoryClickListener
import br.cdn.tv.br.stbnative.R
import br.cdn.tv.br.stbnative.presentation.channel.data.Categories

/** The channel menu's categories; a click goes to [listener] through CategoryClickListener. */
class CategoryListener(
    private val categories: List<Categories>,
    val listener: OnCategoryClickListener?,
) : RecyclerView.Adapter<CategoryListener.CategoryViewHolder>() {

    class CategoryViewHolder(val view: TextView) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        /**
         * The cast needs item_category's root view to be a TextView; any other root type throws
         * ClassCastException here.
         */
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_category, parent, false) as TextView
        /**
         * The focus listener is set once per inflated view, not on each bind, so recycled rows
         * keep it.
         */
        view.setOnFocusChangeListener { v, hasFocus ->
            v.setBackgroundResource(if (hasFocus) R.color.focused else R.color.normal)
        }
        return CategoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        holder.view.text = categories[position].name
        // A new handler is made on every bind, so a recycled view always carries the position and
        // category of the row it now shows.
        holder.view.setOnClickListener(CategoryClickListener(this, position, categories[position]))
    }

    /**
     * The count follows the list given at construction; an empty list shows no rows.
     */
    override fun getItemCount(): Int = categories.size
}
