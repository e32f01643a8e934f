/*
 * Shows a chat conversation in a RecyclerView, one row per ChatMessage. Each row inflates a single
 * layout that holds a system-message line and four bubble variants: incoming text, incoming image,
 * outgoing text and outgoing image. onCreateViewHolder inflates that layout, and ViewHolder caches
 * its child views once. onBindViewHolder then hides every variant, shows the one the message's
 * fields select, and fills in text, images and status. Taps on avatars, texts and images go to the
 * callback together with the bound message.
 */
package talrinia.talrinia.com.talrinia.ui.chat.adapters;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.stfalcon.chatkit.utils.RoundedImageView;
import com.stfalcon.chatkit.utils.ShapeImageView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.ui.chat.callbacks.ICallbackChatMessageList;
import talrinia.talrinia.com.talrinia.ui.chat.model.ChatMessage;
import talrinia.talrinia.com.talrinia.util.MyApplication;
import talrinia.talrinia.com.talrinia.util.Utilities;

public class ChatMessageAdapter extends RecyclerView.Adapter<ChatMessageAdapter.ViewHolder> {

    /**
     * Stored as passed, with no copy. getItemCount and onBindViewHolder read it directly, so
     * whoever changes it must also notify the adapter.
     */
    public final List<ChatMessage> listChatMessages;
    /**
     * Called by every click listener set in onBindViewHolder, with no null check, so a null
     * callback fails only when a row is tapped.
     */
    public final ICallbackChatMessageList callbackChatMessageList;

    //Fecha
    public final SimpleDateFormat simpleDateFormatHour = new SimpleDateFormat("HH:mm", new Locale("ES", "es"));

    /**
     * Both arguments are kept by reference and are final, so the adapter cannot be pointed at
     * another list or callback later.
     */
    public ChatMessageAdapter(List<ChatMessage> listChatMessages, ICallbackChatMessageList callbackChatMessageList) {
        this.listChatMessages = listChatMessages;
        this.callbackChatMessageList = callbackChatMessageList;
    }

    /**
     * viewType is ignored because every message kind uses the same layout; the kind is chosen
     * later by visibility. attachToRoot is false because RecyclerView attaches the row itself.
     */
    @NonNull
    @Override
    public ChatMessageAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_chat_message, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Picks the variant in a fixed order: a non-null system message wins over everything else,
     * then getMine splits incoming from outgoing, then the image fields split text from image. For
     * example, a message with mine true, a null imageUrl and a non-null imageBase64 is drawn as an
     * outgoing image.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ChatMessageAdapter.ViewHolder holder, int position) {
        //Carga la información en la vista
        ChatMessage chatMessage = listChatMessages.get(position);

        //Se ocultan todos los LinearLayout padres.
        holder.textViewSystemMessage.setVisibility(View.GONE);
        // Holders are recycled, so every variant must be hidden before one is shown. Otherwise a
        // row reused from an image message would show the old bubble next to the new one.
        holder.linearLayoutMessageIncoming.setVisibility(View.GONE);
        holder.linearLayoutImageIncoming.setVisibility(View.GONE);
        holder.linearLayoutMessageOutcomming.setVisibility(View.GONE);
        holder.linearLayoutImageOutcoming.setVisibility(View.GONE);

        // Only the system text is set in this case. The fields of the hidden bubbles keep values
        // from earlier binds, which is harmless only because the bubbles stay gone.
        if (chatMessage.getSystemMessage() != null) {
            //Mensaje del sistema
            holder.textViewSystemMessage.setVisibility(View.VISIBLE);
            holder.textViewSystemMessage.setText(chatMessage.getSystemMessage());

        } else {
            if (!chatMessage.getMine()) {
                //Mensaje Entrante
                if (chatMessage.getImageUrl() == null) {
                    //Entrante
                    holder.linearLayoutMessageIncoming.setVisibility(View.VISIBLE);

                    // The avatar URL is passed through Utilities.getImageToLoad before loading.
                    // The same drawable is used as placeholder and error, so a missing avatar
                    // looks the same as one still loading.
                    Glide.with(MyApplication.getAppContext())
                            .load(Utilities.getImageToLoad(chatMessage.getUserImageUrl()))
                            .error(R.drawable.ic_avatar_vacio)
                            .placeholder(R.drawable.ic_avatar_vacio)
                            .into(holder.shapeImageViewMessageIncomingUserAvatar);

                    holder.textViewMessageIncomingText.setText(chatMessage.getCommentary());

                    // Shows only hour and minutes in 24-hour form; a message created at 14:05:59
                    // displays as 14:05.
                    holder.textViewMessageIncomingTime.setText(simpleDateFormatHour.format(chatMessage.getCreatedDateAsDate()));

                    // Listeners are set again on every bind, so a recycled row reports the message
                    // it currently shows, not the one it was created for.
                    holder.shapeImageViewMessageIncomingUserAvatar.setOnClickListener(view -> callbackChatMessageList.onClickUserAvatar(chatMessage));

                    holder.textViewMessageIncomingText.setOnClickListener(view -> callbackChatMessageList.onClickMessage(chatMessage));


                } else {
                    //Imagen entrante
                    holder.linearLayoutImageIncoming.setVisibility(View.VISIBLE);

                    Glide.with(MyApplication.getAppContext())
                            .load(Utilities.getImageToLoad(chatMessage.getUserImageUrl()))
                            .error(R.drawable.ic_avatar_vacio)
                            .placeholder(R.drawable.ic_avatar_vacio)
                            .into(holder.shapeImageViewImageIncomingUserAvatar);


                    // Incoming images are fetched with a bearer Authorization header. The token is
                    // read when the row is bound, so a token refreshed later only applies to rows
                    // bound after the refresh.
                    GlideUrl glideUrl = new GlideUrl(Utilities.getImageToLoad(chatMessage.getImageUrl()), new LazyHeaders.Builder()
                            .addHeader("Authorization", "Bearer " + Utilities.getAccessToken())
                            .addHeader("Content-Type", "application/json")
                            .build());

                    // The message image is loaded with the application context, as the avatar is,
                    // so the request is not tied to the hosting screen's lifecycle.
                    Glide.with(MyApplication.getAppContext())
                            .load(glideUrl)
                            .error(R.drawable.ic_avatar_vacio)
                            .placeholder(R.drawable.ic_avatar_vacio)
                            .into(holder.roundedImageViewImageIncomingImage);


                    // The incoming image bubble shows no read tick and no progress bar; those
                    // exist only in the outgoing variants.
                    holder.textViewImageIncomingTime.setText(simpleDateFormatHour.format(chatMessage.getCreatedDateAsDate()));

                    holder.shapeImageViewImageIncomingUserAvatar.setOnClickListener(view -> callbackChatMessageList.onClickUserAvatar(chatMessage));

                    holder.roundedImageViewImageIncomingImage.setOnClickListener(view -> callbackChatMessageList.onClickMessage(chatMessage));
                }

            } else {
                //Mensaje Saliente
                if (chatMessage.getImageUrl() == null && chatMessage.getImageBase64() == null) {
                    //Saliente
                    holder.linearLayoutMessageOutcomming.setVisibility(View.VISIBLE);

                    // Outgoing text is shown only when both imageUrl and imageBase64 are null;
                    // either one alone routes the message to the image variant.
                    holder.textViewMessageOutcommingText.setText(chatMessage.getCommentary());
                    holder.textViewMessageOutcommingTime.setText(simpleDateFormatHour.format(chatMessage.getCreatedDateAsDate()));

                    // While a message is still loading, the progress bar replaces the tick. Once
                    // loaded, the tick is blue if the message has been read and grey otherwise.
                    holder.imageViewMessageOutcommingViewed.setVisibility(chatMessage.isLoading() ? View.GONE : View.VISIBLE);

                    holder.imageViewMessageOutcommingViewed.setImageResource(chatMessage.isItHasBeenRead() ? R.drawable.icon_check_blue : R.drawable.icon_check_grey);

                    holder.progressBarMessageOutcomingLoading.setVisibility(chatMessage.isLoading() ? View.VISIBLE : View.GONE);

                    holder.textViewMessageOutcommingText.setOnClickListener(view -> callbackChatMessageList.onClickMessage(chatMessage));

                } else {
                    //Imagen saliente
                    holder.linearLayoutImageOutcoming.setVisibility(View.VISIBLE);

                    if (chatMessage.getImageUrl() != null) {

                        // Built before the prefix check, so it exists even when the base64 branch
                        // of the load below is the one taken.
                        GlideUrl glideUrl = new GlideUrl(Utilities.getImageToLoad(chatMessage.getImageUrl()), new LazyHeaders.Builder()
                                .addHeader("Authorization", "Bearer " + Utilities.getAccessToken())
                                .addHeader("Content-Type", "application/json")
                                .build());

                        Glide.with(MyApplication.getAppContext())
                                .load((chatMessage.getImageUrl().startsWith("http") || chatMessage.getImageUrl().startsWith("image")) ? glideUrl : Utilities.base64ToBitmap(chatMessage.getImageBase64()))
                                .error(R.drawable.ic_avatar_vacio)
                                .placeholder(R.drawable.ic_avatar_vacio)
                                .into(holder.roundedImageViewImageOutcomingImage);

                    } else {

                        // Reaching here means imageUrl is null, so by the outer condition
                        // imageBase64 is non-null and is decoded directly.
                        Glide.with(MyApplication.getAppContext())
                                .load(Utilities.base64ToBitmap(chatMessage.getImageBase64()))
                                .error(R.drawable.ic_avatar_vacio)
                                .placeholder(R.drawable.ic_avatar_vacio)
                                .into(holder.roundedImageViewImageOutcomingImage);
                    }


                    // Uses the same HH:mm format and loading/read-tick rules as the outgoing text
                    // bubble, applied to the image variant's own views.
                    holder.textViewImageOutcomingTime.setText(simpleDateFormatHour.format(chatMessage.getCreatedDateAsDate()));

                    holder.imageViewImageOutcomingViewed.setVisibility(chatMessage.isLoading() ? View.GONE : View.VISIBLE);
                    holder.imageViewImageOutcomingViewed.setImageResource(chatMessage.isItHasBeenRead() ? R.drawable.icon_check_blue : R.drawable.icon_check_grey);

                    holder.progressBarImageOutcomingLoading.setVisibility(chatMessage.isLoading() ? View.VISIBLE : View.GONE);

                    // Only the image is clickable here; outgoing bubbles have no avatar, so
                    // onClickUserAvatar is never raised for the user's own messages.
                    holder.roundedImageViewImageOutcomingImage.setOnClickListener(view -> callbackChatMessageList.onClickMessage(chatMessage));
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // One row per list entry; an empty list shows nothing.
        return listChatMessages.size();
    }

    /**
     * Holds the views of all four bubble variants and the system line of one inflated row. Every
     * field is filled whichever variant the row will later show.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        //Mensaje del sistema
        public TextView textViewSystemMessage;

        //Mensaje Entrante
        public LinearLayout linearLayoutMessageIncoming;
        public ShapeImageView shapeImageViewMessageIncomingUserAvatar;
        public TextView textViewMessageIncomingText;
        public TextView textViewMessageIncomingTime;
        //Imagen Entrante
        public LinearLayout linearLayoutImageIncoming;
        public ShapeImageView shapeImageViewImageIncomingUserAvatar;
        public RoundedImageView roundedImageViewImageIncomingImage;
        public TextView textViewImageIncomingTime;

        //Mensaje Saliente
        public LinearLayout linearLayoutMessageOutcomming;
        public TextView textViewMessageOutcommingText;
        public TextView textViewMessageOutcommingTime;
        public ImageView imageViewMessageOutcommingViewed;
        public ProgressBar progressBarMessageOutcomingLoading;
        //Imagen Saliente
        public LinearLayout linearLayoutImageOutcoming;
        public RoundedImageView roundedImageViewImageOutcomingImage;
        public TextView textViewImageOutcomingTime;
        public ImageView imageViewImageOutcomingViewed;
        public ProgressBar progressBarImageOutcomingLoading;

        /**
         * Looks up every child once per inflated row, so binding never searches the view tree.
         * Each id must exist in view_chat_message, or the matching field stays null.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            //Mensaje del sistema
            this.textViewSystemMessage = itemView.findViewById(R.id.textView_SystemMessage);

            //Mensaje Entrante
            this.linearLayoutMessageIncoming = itemView.findViewById(R.id.linearLayout_MessageIncoming);

            this.shapeImageViewMessageIncomingUserAvatar = itemView.findViewById(R.id.shapeImageView_MessageIncomingUserAvatar);

            this.textViewMessageIncomingText = itemView.findViewById(R.id.textView_MessageIncomingText);

            this.textViewMessageIncomingTime = itemView.findViewById(R.id.textView_MessageIncomingTime);

            //Imagen Entrante
            this.linearLayoutImageIncoming = itemView.findViewById(R.id.linearLayout_ImageIncoming);

            this.shapeImageViewImageIncomingUserAvatar = itemView.findViewById(R.id.shapeImageView_ImageIncomingUserAvatar);

            this.roundedImageViewImageIncomingImage = itemView.findViewById(R.id.roundedImageView_ImageIncomingImage);

            this.textViewImageIncomingTime = itemView.findViewById(R.id.textView_ImageIncomingTime);


            //Mensaje Saliente
            this.linearLayoutMessageOutcomming = itemView.findViewById(R.id.linearLayout_MessageOutcomming);

            this.textViewMessageOutcommingText = itemView.findViewById(R.id.textView_MessageOutcommingText);

            this.textViewMessageOutcommingTime = itemView.findViewById(R.id.textView_MessageOutcommingTime);

            this.imageViewMessageOutcommingViewed = itemView.findViewById(R.id.imageView_MessageOutcommingViewed);

            this.progressBarMessageOutcomingLoading = itemView.findViewById(R.id.progressBar_MessageOutcomingLoading);

            //Imagen Saliente
            this.linearLayoutImageOutcoming = itemView.findViewById(R.id.linearLayout_ImageOutcoming);

            this.roundedImageViewImageOutcomingImage = itemView.findViewById(R.id.roundedImageView_ImageOutcomingImage);

            this.textViewImageOutcomingTime = itemView.findViewById(R.id.textView_ImageOutcomingTime);

            this.imageViewImageOutcomingViewed = itemView.findViewById(R.id.imageView_ImageOutcomingViewed);

            this.progressBarImageOutcomingLoading = itemView.findViewById(R.id.progressBar_ImageOutcomingLoading);
        }
    }
}
