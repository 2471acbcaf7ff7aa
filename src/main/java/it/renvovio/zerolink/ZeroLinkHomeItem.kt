/*
 * Draws one printer entry of a lazy list as a clickable card. The element at the given index is
 * cast to ZlPrinter. A click stores it in selectedPrinter, passes it to savePrinter, and sends the
 * same status text to both status and setStatusMessage. Selection is matched by address, so the
 * card tint and check mark follow whichever printer has the selected address.
 */
package it.renvovio.zerolink

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class ZeroLinkHomeItem(
    private val items: List<Any?>,
    private val savePrinter: (ZlPrinter) -> Unit,
    private val setStatusMessage: (String) -> Unit,
    private val selectedPrinter: MutableState<ZlPrinter?>,
    private val status: MutableState<String>,
    private val dark: Color,
) {

    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Throws ClassCastException if the element is not a ZlPrinter, and index must be within
        // items.
        val printer = items[index] as ZlPrinter

        Card(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(vertical = 5.dp)
                    .clickable {
                        // Writing the shared state recomposes every card that reads it, so the
                        // highlight and check mark move to this card.
                        selectedPrinter.value = printer

                        savePrinter(printer)

                        // One string feeds both the state and the callback, so the two stay
                        // identical.
                        val msg = "Stampante salvata: ${printer.name}"
                        status.value = msg
                        setStatusMessage(msg)
                    },
            shape = RoundedCornerShape(16.dp),
            colors =
                CardDefaults.cardColors(
                    containerColor =
                        if (selectedPrinter.value?.address == printer.address) {
                            // Matching on address rather than identity keeps this tint when
                            // selectedPrinter holds a different object with the same address.
                            Color(0xFFE0F2FE)
                        } else {
                            Color(0xFFF8FAFC)
                        },
                ),
        ) {
            Row(
                modifier = Modifier.padding(14.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) lets the text column take the space left after the check mark, so a
                // long name is cut to one line with an ellipsis instead of pushing the mark out.
                Column(
                    modifier = Modifier.weight(1f),
                ) {
                    Text(
                        printer.name,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Black,
                        color = dark,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )

                    Text(
                        printer.address,
                        fontSize = 12.sp,
                        color = Color(0xFF64748B),
                    )
                }

                // Uses the same address test as the card colour, and a null selection shows no
                // mark.
                if (selectedPrinter.value?.address == printer.address) {
                    Text(
                        "✅",
                        fontSize = 20.sp,
                    )
                }
            }
        }
    }
}
