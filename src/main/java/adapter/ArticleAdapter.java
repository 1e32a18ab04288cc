package adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import article.ArticleItem;

import com.bumptech.glide.Glide;
import com.ixnonor.crafts.R;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import java.util.ArrayList;

/**
 * The articles row: horizontal cards with image and title. A tap on an unlocked article counts
 * the click ("articleClickNumber", which ends the free articles) and opens it in the reader; on a
 * locked one it opens the premium screen.
 */
public class ArticleAdapter extends RecyclerView.Adapter<ArticleAdapter.Holder> {
    private final Context context;
    private final ArrayList<ArticleItem> articles;

    public ArticleAdapter(Context context, ArrayList<ArticleItem> articles) {
        this.context = context;
        this.articles = articles;
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.article_card, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ArticleItem item = articles.get(position);
        holder.title.setText(item.getTitle());
        Glide.with(context).load(item.getImage()).centerCrop().placeholder(R.drawable.loddingbg).into(holder.image);
        holder.itemView.setOnClickListener(v -> {
            Intent intent;
            if (item.isPremium()) {
                SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), 0);
                prefs.edit().putInt("articleClickNumber", prefs.getInt("articleClickNumber", 0) + 1).apply();
                intent = new Intent(context, SecondMainActivity.class).putExtra("id", String.valueOf(item.getId()));
            } else {
                intent = new Intent(context, OnBoardingMainActivity.class).putExtra("fromCardView", "fromCardView");
            }
            context.startActivity(intent);
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.article_image);
            title = view.findViewById(R.id.article_title);
        }
    }
}
