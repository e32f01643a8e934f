/*
 * Binds a list of RentAssessment entries to rows of the view_assessment layout in a RecyclerView.
 * Each row shows the evaluator's photo, name, formatted creation date, rating and commentary. The
 * list and the callback are given once in the constructor and held by reference, so the owner must
 * call the usual notify methods after changing the list. Tapping the photo reports the evaluator's
 * id and name through ICallBackAssessment, and a null callback makes the tap do nothing.
 */
package talrinia.talrinia.com.talrinia.ui.profile.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.github.siyamed.shapeimageview.CircularImageView;

import java.util.List;

import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.callbacks.ICallBackAssessment;
import talrinia.talrinia.com.talrinia.ui.rent.model.RentAssessment;
import talrinia.talrinia.com.talrinia.util.ExpandableTextView;
import talrinia.talrinia.com.talrinia.util.MyApplication;
import talrinia.talrinia.com.talrinia.util.Utilities;

public class AssessmentAdapter extends RecyclerView.Adapter<AssessmentAdapter.ViewHolder> {

    /**
     * Read on every bind and on every tap, and getItemCount returns its size, so it must not be
     * null.
     */
    public final List<RentAssessment> listAssessments;
    public final ICallBackAssessment iCallBackAssessment;

    public AssessmentAdapter(List<RentAssessment> listAssessments, ICallBackAssessment iCallBackAssessment) {
        this.listAssessments = listAssessments;
        this.iCallBackAssessment = iCallBackAssessment;
    }

    @NonNull
    @Override
    public AssessmentAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_assessment, parent, false);
        return new AssessmentAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AssessmentAdapter.ViewHolder holder, int position) {
        // Glide is started from the application context, so the load is not tied to the hosting
        // screen's lifecycle. The stored URL passes through Utilities.getImageToLoad first, and
        // the placeholder shows while the image loads.
        Glide.with(MyApplication.getAppContext())
                .load(Utilities.getImageToLoad(listAssessments.get(position).getUserEvaluatorImageUrl()))
                .placeholder(R.drawable.ic_avatar_vacio_redondo)
                .centerCrop()
                .into(holder.circularImageViewEvaluatorPhoto);

        holder.circularImageViewEvaluatorPhoto.setOnClickListener(view -> {
            // The position is read at tap time rather than captured at bind, because rows can move
            // after binding. NO_POSITION, for example a row being removed, skips the callback.
            int adapterPosition = holder.getAbsoluteAdapterPosition();
            if (this.iCallBackAssessment != null && adapterPosition != RecyclerView.NO_POSITION)
                this.iCallBackAssessment.onClickImageUser(listAssessments.get(adapterPosition).getUserEvaluatorId(), listAssessments.get(adapterPosition).getUserEvaluatorName());
        });

        holder.textViewEvaluatorName.setText(listAssessments.get(position).getUserEvaluatorName());
        // The raw date string from the web service is reformatted by Utilities before it is shown.
        holder.textViewDate.setText(Utilities.formatDateFromStringDateWS(listAssessments.get(position).getCreatedDate()));
        holder.ratingBar.setRating(listAssessments.get(position).getRating());
        holder.expandableText.setText(listAssessments.get(position).getCommentary());
    }

    @Override
    public int getItemCount() {
        return listAssessments.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout linearLayoutRootView;
        public CircularImageView circularImageViewEvaluatorPhoto;
        public TextView textViewEvaluatorName;
        public RatingBar ratingBar;
        public TextView textViewDate;
        public ExpandableTextView expandableText;

        public ViewHolder(View itemView) {
            super(itemView);

            linearLayoutRootView = itemView.findViewById(R.id.linearLayout_RootView);
            circularImageViewEvaluatorPhoto = itemView.findViewById(R.id.circularImageView_EvaluatorPhoto);
            textViewEvaluatorName = itemView.findViewById(R.id.textView_EvaluatorName);
            ratingBar = itemView.findViewById(R.id.ratingBar);
            textViewDate = itemView.findViewById(R.id.textView_Date);
            expandableText= itemView.findViewById(R.id.expand_text_view);
        }
    }
}
