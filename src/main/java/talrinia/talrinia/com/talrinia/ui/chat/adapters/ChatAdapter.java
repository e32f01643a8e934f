/*
 * Binds a list of Chat objects to view_chat rows. Each row shows the product photo, the product
 * name, the time since the latest activity, the last message, an unread badge and the other
 * party's username. Two text views describe the rental, chosen from the rent status and from
 * whether the product is the current user's own. Taps on the photo, on the row, on the next-action
 * text and on the request text are forwarded to ICallBackChat together with that row's Chat. Rows
 * come from the list passed to the constructor, read by position at bind time.
 */
package talrinia.talrinia.com.talrinia.ui.chat.adapters;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.github.siyamed.shapeimageview.CircularImageView;

import java.util.List;

import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.modelo.enumeration.StatusRent;
import talrinia.talrinia.com.talrinia.ui.chat.callbacks.ICallBackChat;
import talrinia.talrinia.com.talrinia.ui.chat.model.Chat;
import talrinia.talrinia.com.talrinia.util.MyApplication;
import talrinia.talrinia.com.talrinia.util.Utilities;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ViewHolder> {

    /**
     * Stored as passed, not copied. The owner changes it in place and must signal changes through
     * RecyclerView's notify methods for rows to update.
     */
    public final List<Chat> listChats;
    public final ICallBackChat iCallBackChat;

    public ChatAdapter(List<Chat> listChats, ICallBackChat iCallBackChat) {
        this.listChats = listChats;
        this.iCallBackChat = iCallBackChat;
    }

    @SuppressWarnings("NullableProblems")
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_chat, parent, false);
        return new ViewHolder(v);
    }

    @SuppressWarnings("NullableProblems")
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        Chat chat = listChats.get(position);

        // The product URL first goes through Utilities.getImageToLoad. The round empty-avatar
        // drawable shows until Glide finishes loading.
        Glide.with(MyApplication.getAppContext())
                .load(Utilities.getImageToLoad(chat.getProductImageUrl()))
                .placeholder(R.drawable.ic_avatar_vacio_redondo)
                .centerCrop()
                .into(holder.circularImageViewPhoto);



        holder.textViewProductName.setText(chat.getProductName());

        // The Chat value is in minutes and is multiplied by 60L before getSinceString, so 5
        // minutes becomes 300. Null shows a single space instead.
        holder.textViewTimeSinceLastMessage.setText
                (chat.getMostRecentMinuteBetweenLastMessageAndLastChangeStatusRent() != null ?
                        Utilities.getSinceString(null, chat.getMostRecentMinuteBetweenLastMessageAndLastChangeStatusRent() * 60L) : " ");

        holder.textViewLastMessage.setText(chat.getLastMessage() != null ? chat.getLastMessage() : " "); // Si no hay ningún mensaje dejamos un " ".

        // A null or zero count hides the badge, and 3 shows "3". GONE is set explicitly because a
        // recycled holder may still show an earlier row's badge.
        if(chat.getUnreadMessages() != null && chat.getUnreadMessages() > 0){
            holder.textViewNumMessagesNotRead.setVisibility(View.VISIBLE);
            holder.textViewNumMessagesNotRead.setText(String.valueOf(chat.getUnreadMessages()));
        }
        // Si no tiene mensajes no leídos que se pinte vacío.
        else{
            holder.textViewNumMessagesNotRead.setVisibility(View.GONE);
        }

        // Reinicializo las acciones a vacío, para que cuando vuelva al estado inicial queden vacías.
        holder.textViewRentStatus.setText("");
        holder.textViewRentNextAction.setText("");
        holder.textViewRentNextAction.setTextColor(ContextCompat.getColor(MyApplication.getAppContext(), R.color.gris_9e9e9e));
        holder.textViewRequestRent.setText("");

        // ESTADOS ALQUILER.
        if(chat.getRentId() == null){

            // ¿MI PRODUCTO?
            if(chat.isMyProduct()){
                holder.textViewRentStatus.setText("Esperando solicitud");
                holder.textViewRentNextAction.setText("");
                holder.textViewRequestRent.setText("");
            }
            // ¿OTRO USUARIO?
            else{
                holder.textViewRentStatus.setText("");
                holder.textViewRentNextAction.setText("");
                holder.textViewRequestRent.setText("Solicitar");
            }
        }
        // Si hay alquiler.
        else{

            // REQUEST.
            if(chat.getRentStatus().equals(StatusRent.REQUEST.name())){

                // ¿MI PRODUCTO?
                if(chat.isMyProduct()){
                    // Only the owner's " Aceptar" is coloured red. The other user's " En espera"
                    // keeps the grey from the reset.
                    holder.textViewRentStatus.setText("Solicitado |");
                    holder.textViewRentNextAction.setText(" Aceptar");
                    holder.textViewRentNextAction.setTextColor(ContextCompat.getColor(MyApplication.getAppContext(), R.color.rojo_d85f6c));
                    holder.textViewRequestRent.setText("");
                }
                // ¿OTRO USUARIO?
                else{
                    holder.textViewRentStatus.setText("Solicitado |");
                    holder.textViewRentNextAction.setText(" En espera");
                    holder.textViewRequestRent.setText("");
                }
            }

            // REJECTED.
            else if(chat.getRentStatus().equals(StatusRent.REJECTED.name())){

                // ¿MI PRODUCTO?
                if(chat.isMyProduct()){
                    holder.textViewRentStatus.setText("Rechazado");
                    holder.textViewRentNextAction.setText("");
                    holder.textViewRequestRent.setText("");
                }
                // ¿OTRO USUARIO?
                else{
                    holder.textViewRentStatus.setText("Rechazado |");
                    holder.textViewRentNextAction.setText("");
                    holder.textViewRequestRent.setText(" Solicitar de nuevo");
                }
            }

            // CANCELED.
            else if(chat.getRentStatus().equals(StatusRent.CANCELED.name())){

                // ¿MI PRODUCTO?
                if(chat.isMyProduct()){
                    holder.textViewRentStatus.setText("Solicitud cancelada");
                    holder.textViewRentNextAction.setText("");
                    holder.textViewRequestRent.setText("");
                }
                // ¿OTRO USUARIO?
                else{
                    holder.textViewRentStatus.setText("Cancelado |");
                    holder.textViewRentNextAction.setText("");
                    holder.textViewRequestRent.setText(" Solicitar de nuevo");
                }
            }

            // ACCEPTED.
            // PAYMENT_REQUEST.
            else if(chat.getRentStatus().equals(StatusRent.ACCEPTED.name()) || chat.getRentStatus().equals(StatusRent.PAYMENT_REQUEST.name())){

                // ¿MI PRODUCTO?
                if(chat.isMyProduct()){
                    holder.textViewRentStatus.setText("Aceptado |");
                    holder.textViewRentNextAction.setText(" Cobrar");
                    holder.textViewRequestRent.setText("");
                }
                // ¿OTRO USUARIO?
                else{
                    holder.textViewRentStatus.setText("Aceptado |");
                    holder.textViewRentNextAction.setText(" Pagar");
                    holder.textViewRentNextAction.setTextColor(ContextCompat.getColor(MyApplication.getAppContext(), R.color.rojo_d85f6c));
                    holder.textViewRequestRent.setText("");
                }
            }

            // DELIVERED.
            else if(chat.getRentStatus().equals(StatusRent.DELIVERED.name())){

                // ¿MI PRODUCTO?
                if(chat.isMyProduct()){
                    holder.textViewRentStatus.setText("En curso |");
                    holder.textViewRentNextAction.setText(" Esperando devolución");
                    holder.textViewRentNextAction.setTextColor(ContextCompat.getColor(MyApplication.getAppContext(), R.color.gris_9e9e9e));
                    holder.textViewRequestRent.setText("");
                }
                // ¿OTRO USUARIO?
                else{
                    holder.textViewRentStatus.setText("En curso |");
                    holder.textViewRentNextAction.setText(" Devolver");
                    holder.textViewRentNextAction.setTextColor(ContextCompat.getColor(MyApplication.getAppContext(), R.color.rojo_d85f6c));
                    holder.textViewRequestRent.setText("");
                }
            }

            // RETURNED.
            // FINALIZED.
            else if(chat.getRentStatus().equals(StatusRent.RETURNED.name()) || chat.getRentStatus().equals(StatusRent.FINALIZED.name())){

                // ¿MI PRODUCTO?
                if(chat.isMyProduct()){
                    // ¿HAS VALORADO?
                    if(chat.isRentHasBeenValuedByMe()){
                        holder.textViewRentStatus.setText("Finalizado");
                        holder.textViewRentNextAction.setText("");
                        holder.textViewRentNextAction.setTextColor(ContextCompat.getColor(MyApplication.getAppContext(), R.color.gris_9e9e9e));
                        holder.textViewRequestRent.setText("");
                    }
                    // ¿NO HAS VALORADO?
                    else{
                        holder.textViewRentStatus.setText("Finalizado |");
                        holder.textViewRentNextAction.setText(" Valorar");
                        holder.textViewRentNextAction.setTextColor(ContextCompat.getColor(MyApplication.getAppContext(), R.color.rojo_d85f6c));
                        holder.textViewRequestRent.setText("");
                    }
                }
                // ¿OTRO USUARIO?
                else{
                    // ¿HAS VALORADO?
                    if(chat.isRentHasBeenValuedByMe()){
                        // After rating, the non-owner still sees " Solicitar de nuevo". A prior
                        // grey colour is reapplied even though the action text is empty.
                        holder.textViewRentStatus.setText("Finalizado |");
                        holder.textViewRentNextAction.setText("");
                        holder.textViewRentNextAction.setTextColor(ContextCompat.getColor(MyApplication.getAppContext(), R.color.gris_9e9e9e));
                        holder.textViewRequestRent.setText(" Solicitar de nuevo");
                    }
                    // ¿NO HAS VALORADO?
                    else{
                        holder.textViewRentStatus.setText("Finalizado |");
                        // Without a rating, the non-owner sees both links. The "|" separator moves
                        // to the start of the request text so the two read as " Valorar |
                        // Solicitar de nuevo".
                        holder.textViewRentNextAction.setText(" Valorar ");
                        holder.textViewRentNextAction.setTextColor(ContextCompat.getColor(MyApplication.getAppContext(), R.color.rojo_d85f6c));
                        holder.textViewRequestRent.setText("| Solicitar de nuevo");
                    }
                }
            }
        }



        // Shows the counterpart: the interested user's name on the owner's own product, and the
        // owner's name otherwise.
        holder.textViewOppositeUserName.setText(chat.isMyProduct() ? chat.getInterestedUsername() : chat.getOwnerUsername());


        // CallBacks.
        holder.circularImageViewPhoto.setOnClickListener(view -> { iCallBackChat.callBackProductClicked(chat); });
        holder.constraintLayoutRootView.setOnClickListener(view -> { iCallBackChat.callBackChatClicked(chat); });
        holder.textViewRentNextAction.setOnClickListener(view -> { iCallBackChat.callBackRentNextActionClicked(chat); });
        holder.textViewRequestRent.setOnClickListener(view -> { iCallBackChat.callBackRentRequestRentClicked(chat); });
    }

    @Override
    public int getItemCount() {
        // Row count follows the backing list's current size.
        return listChats.size();
    }

    /**
     * Looks up the row's child views once per inflated layout. onBindViewHolder then only sets
     * their contents.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ConstraintLayout constraintLayoutRootView;
        public CircularImageView circularImageViewPhoto;
        public TextView textViewTimeSinceLastMessage;
        public TextView textViewProductName;
        public TextView textViewLastMessage;
        public TextView textViewNumMessagesNotRead;
        public TextView textViewRentStatus;
        public TextView textViewRentNextAction;
        public TextView textViewRequestRent;
        public TextView textViewOppositeUserName;


        public ViewHolder(View view) {
            super(view);
            constraintLayoutRootView = view.findViewById(R.id.constraintLayout_RootView);
            circularImageViewPhoto = view.findViewById(R.id.circularImageView_Photo);
            textViewTimeSinceLastMessage = view.findViewById(R.id.textView_TimeSinceLastMessage);
            textViewProductName = view.findViewById(R.id.textView_ProductName);
            textViewLastMessage  = view.findViewById(R.id.textView_LastMessage);
            textViewNumMessagesNotRead = view.findViewById(R.id.textView_NumMessagesNotRead);
            textViewRentStatus = view.findViewById(R.id.textView_RentStatus);
            textViewRentNextAction = view.findViewById(R.id.textView_RentNextAction);
            textViewRequestRent = view.findViewById(R.id.textView_RequestRent);
            textViewOppositeUserName = view.findViewById(R.id.textView_OppositeUserName);
        }
    }
}
