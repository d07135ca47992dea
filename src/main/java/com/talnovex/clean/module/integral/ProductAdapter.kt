/*
 * Binds each Product to an item_product row that shows its name and formatted score, and passes a
 * row tap with that product to onClick. The product list is fixed at construction, so the item
 * count never changes after the adapter is made.
 */
package com.talnovex.clean.module.integral

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talnovex.CleanSpirit.R
import com.talnovex.clean.repository.remote.bean.user.Product

/** The points products: name and price in points; a tap asks [onClick] to exchange the product. */
class ProductAdapter(
    private val products: List<Product>,
    private val onClick: (Product) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_product, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val product = products[position]
        holder.itemView.findViewById<TextView>(R.id.name)!!.text = product.name
        holder.itemView.findViewById<TextView>(R.id.score)!!.text = product.formatScore()
        // A new listener is set on every bind, so a recycled row reports the product it now shows.
        holder.itemView.setOnClickListener { onClick(product) }
    }

    override fun getItemCount(): Int = products.size
}
