/*
 * Turns an ordered list of inbox groups, each mapped to one detail record, into ExpandableListView
 * rows: a group row shows title, date and read state, and its optional single child shows HTML or
 * linked text, an image and share buttons. getGroupView applies the shared row styling, then hands
 * a one-group list to bindSingleGroup, which tracks open state in singleMode and singleChildOpen,
 * and longer lists to bindExpandableGroup, whose click handler collapses the last opened group
 * before expanding another. Opening an unread group reports its message id to the expand listener.
 * Image, share and web-link taps send a tag string and payload to the event tracker. loadImage
 * casts the context to Activity, so the adapter needs an Activity context.
 */
package com.brivibex.ket.inbox;

import app.callback.CredentialsListener;
import app.callback.ExpandStateListener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivibex.ket.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Hashtable;

class InboxExpandableAdapter extends BaseExpandableListAdapter {
    /**
     * Title size in sp for group rows. Child text and the WebView default font use two less, so 14
     * with the value 16. Being static, it is shared by every instance.
     */
    private static int textSize = 16;
    private ExpandStateListener expandListener;
    private Context context;
    /**
     * Keyed by the group object itself, so lookups rely on InboxGroup's equals and hashCode.
     * getChild and getChildrenCount read this map without a null check, so every group in groups
     * needs an entry.
     */
    private Hashtable<InboxGroup, InboxDetail> childMap;
    private ArrayList<InboxGroup> groups;
    /**
     * In single-group mode this is false until the first expanded bind sets it. The first bind
     * therefore always opens the group, and later binds follow singleChildOpen.
     */
    private boolean singleMode;
    /**
     * Whether the only group is currently open. It is toggled by the row click handler and forced
     * true by the group click listener in bindSingleGroup.
     */
    private boolean singleChildOpen;
    private CredentialsListener eventTracker;
    /**
     * Multi-group mode only: the position of the last opened group. It is written during binding
     * and by the row click handler, which reads it to decide what to collapse.
     */
    private int expandedGroupIndex;
    /**
     * Set when a bound group is open or highlighted, and cleared when the open group is tapped
     * closed. It decides whether a tap simply expands or first collapses expandedGroupIndex.
     */
    private boolean hasExpandedGroup;

    InboxExpandableAdapter(final Context context, final ArrayList<InboxGroup> groups, final Hashtable<InboxGroup, InboxDetail> childMap, ExpandStateListener expandStateListener,CredentialsListener eventTracker) {
        this.context = context;
        this.groups = groups;
        this.childMap = childMap;
        this.expandListener = expandStateListener;
        this.eventTracker = eventTracker;
    }

    /**
     * Implements the event share image
     *
     * @param imageLink String
     */
    private void shareImage(String imageLink, View v) {
        // The image link goes in the fourth argument slot, and the title and share-link slots stay
        // empty.
        eventTracker.onCredentialsSubmitted("IMAGE", "", "", imageLink);
    }

    /**
     * Implements the WhatsApp share
     *
     * @param title     String
     * @param shareLink String
     */
    private void shareWhatsapp(String title, String shareLink, View view) {
        // Each share method passes a channel tag, the title and the link to the event tracker in
        // the same argument order, leaving the fourth (image) slot empty.
        eventTracker.onCredentialsSubmitted("WHATSAPP", title, shareLink,"");
    }

    /**
     * Implements the facebook share
     *
     * @param title     String
     * @param shareLink String
     */
    private void shareFacebook(String title, String shareLink, View view) {
        eventTracker.onCredentialsSubmitted("FACEBOOK", title, shareLink,"");
    }

    /**
     * Implements the twitter share
     *
     * @param title     String
     * @param shareLink String
     */
    private void shareTwitter(String title, String shareLink, View view) {
        eventTracker.onCredentialsSubmitted("TWITTER", title, shareLink,"");
    }

    /**
     * Implements the generic share
     *
     * @param title     String
     * @param shareLink String
     */
    private void shareGeneric(String title, String shareLink, View view) {
        eventTracker.onCredentialsSubmitted("SHARE", title, shareLink,"");
    }

    /**
     * Implements the loading of the html content
     *
     * @param mWebView WebView
     * @param message  String
     */
    private void loadHtml(WebView mWebView, String message) {
        mWebView.setVisibility(View.VISIBLE);
        // JavaScript is enabled for the loaded HTML. Settings applied after loadData still take
        // effect for rendering and later loads.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebView.loadData(message, "text/html", "UTF-8");
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // With textSize at 16 this gives a default font of 14, matching the deep-link text view.
        mWebView.getSettings().setDefaultFontSize(textSize - 2);
        // Routes link taps in the loaded HTML through LinkWebViewClient, so web links are reported
        // and opened outside the WebView.
        mWebView.setWebViewClient(new LinkWebViewClient());
    }


    /**
     * Implements the loading of the images
     *
     * @param mImageView ImageView
     * @param imgUrl     String
     */
    private void loadImage(final ImageView mImageView, String imgUrl, final String imgLink) {
        // INVISIBLE keeps the view's layout space while hiding it. The view only becomes visible
        // in Picasso's onSuccess, so a failed load leaves it hidden even though getChildView just
        // set it VISIBLE.
        mImageView.setVisibility(View.INVISIBLE);
        //Get the width of the screen to check the ratio
        final DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The target size is the screen width by the view's current height. onlyScaleDown means an
        // image already smaller than that is not enlarged.
        int screenWidth = metrics.widthPixels;
        //Load the image using picasso
        Picasso.get().load(imgUrl).resize(screenWidth, mImageView.getHeight()).onlyScaleDown().into(mImageView, new Callback() {
            @Override
            public void onSuccess() {
                mImageView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onError(Exception e) {

            }
        });
        //Click event on the image
        if (!"".equals(imgLink)) {
            // A tap on the image forwards imgLink through shareImage. No listener is attached when
            // the link is the empty string.
            mImageView.setOnClickListener(view -> shareImage(imgLink, view));
        }
    }


    /**
     * Implements the binding of the expandable group when the list having more than one group.
     *
     * @param holder     GroupViewHolder
     * @param isExpanded boolean
     * @param groupPos   int
     * @param group      InboxGroup
     */
    private void bindExpandableGroup(final GroupViewHolder holder, final boolean isExpanded, final int groupPos, InboxGroup group) {
        // Short means under 40 characters. Long titles always wrap and get the up arrow when the
        // group is open.
        boolean isShortText = isShortText(group.getTitle());

        // A highlighted group is opened programmatically once. Clearing the flag afterwards makes
        // later rebinds fall through to the isExpanded branch instead of forcing the group open
        // again.
        if (group.isHighlighted()) {
            hasExpandedGroup = true;
            expandedGroupIndex = groupPos;

            if ("N".equals(group.getIsRead())) {
                // The true flag asks the listener to change the message's read status; the
                // deep-link path passes false instead.
                expandListener.onExpandStateChanged(group.getMsgId(), true);
            }

            holder.titleView.setTextColor(Color.BLACK);
            holder.titleView.setSingleLine(false);
            holder.statusIcon.setImageResource(R.drawable.readbg);
            holder.titleView.setTypeface(null, Typeface.NORMAL);
            holder.arrowIcon.setImageResource(R.drawable.ic_arrow_top);
            holder.listView.expandGroup(groupPos);
            group.setHighlighted(false);
        } else if (isExpanded) {
            hasExpandedGroup = true;
            expandedGroupIndex = groupPos;

            if ("N".equals(group.getIsRead())) {
                expandListener.onExpandStateChanged(group.getMsgId(), true);
            }

            holder.titleView.setTextColor(Color.BLACK);
            holder.titleView.setTypeface(null, Typeface.NORMAL);
            holder.statusIcon.setImageResource(R.drawable.readbg);
            // A long title wraps with an up arrow. A short title with no child keeps one line and
            // a right arrow, since there is nothing below it. A short title with a child wraps
            // with an up arrow.
            if (!isShortText) {
                holder.arrowIcon.setImageResource(R.drawable.ic_arrow_top);
                holder.titleView.setSingleLine(false);
            } else if (getChildrenCount(groupPos) == 0) {
                holder.arrowIcon.setImageResource(R.drawable.ic_arrow_right);
                holder.titleView.setSingleLine(true);
            } else {
                holder.titleView.setSingleLine(false);
                holder.arrowIcon.setImageResource(R.drawable.ic_arrow_top);
            }
        } else {
            holder.arrowIcon.setImageResource(R.drawable.ic_arrow_right);
            holder.titleView.setSingleLine(true);

            // Only "Y" counts as read. Any other value, including "N" or null, gets the bold
            // unread style.
            if ("Y".equals(group.getIsRead())) {
                holder.statusIcon.setImageResource(R.drawable.readbg);
                holder.titleView.setTypeface(null, Typeface.NORMAL);
                holder.titleView.setTextColor(context.getResources().getColor(R.color.inbox_title_read_color));
            } else {
                holder.statusIcon.setImageResource(R.drawable.unreadbg);
                holder.titleView.setTextColor(Color.BLACK);
                holder.titleView.setTypeface(null, Typeface.BOLD);
            }
        }
        // Example: with group 2 open (expandedGroupIndex 2, hasExpandedGroup true), tapping group
        // 5 collapses 2, expands 5 and stores 5. Tapping 5 again collapses it and leaves
        // hasExpandedGroup false. isExpanded here is the value captured at bind time.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean stillExpanded = true;
                // Reached only when no group is recorded as open and this row was collapsed when
                // bound.
                if (!isExpanded && !hasExpandedGroup) {//open group
                    holder.titleView.setSingleLine(true);
                    holder.listView.expandGroup(groupPos);
                } else if (groupPos != expandedGroupIndex) {//open groups other than expanded one.
                    holder.listView.collapseGroup(expandedGroupIndex);
                    holder.listView.expandGroup(groupPos);
                    expandedGroupIndex = groupPos;
                } else {
                    stillExpanded = false;
                    holder.titleView.setSingleLine(false);
                    holder.listView.collapseGroup(groupPos);
                }
                hasExpandedGroup = stillExpanded;
            }
        });

        // Consumes the click on an expanded group so the list does not collapse it by default.
        holder.listView.setOnGroupClickListener((expandableListView, view, pos, id) -> expandableListView.isGroupExpanded(pos));
    }

    /**
     * Implementes the setting up of the sharing icons
     *
     * @param view      View
     * @param title     String
     * @param sharable  String
     * @param imageLink String
     */
    private void setupShareButtons(View view, String title, String sharable, String imageLink) {
        LinearLayout shareLayout = view.findViewById(R.id.share_layout);
        ImageButton shareButton = view.findViewById(R.id.shareButton);
        ImageButton fbSharebutton = view.findViewById(R.id.facebookShareButton);
        ImageButton twSharebutton = view.findViewById(R.id.twitterShareButton);
        ImageButton watsappbutton = view.findViewById(R.id.watsappShareButton);

        // A missing image link is replaced by a fixed page address, so the share buttons always
        // receive a non-empty link.
        if (imageLink == null || "".equals(imageLink)) {
            imageLink = "http://www.broker.example/latest-offerings/listing/shenzhen-hong-kong-stock-connect/";
        }
        // Only a case-insensitive "TRUE" shows the share row. Any other value hides it with GONE,
        // so it takes no space.
        if (sharable != null && !"".equals(sharable) && "TRUE".equalsIgnoreCase(sharable)) {
            shareLayout.setVisibility(View.VISIBLE);
            //Share button clicks
            String shareLinkUrl = imageLink;
            watsappbutton.setOnClickListener(button -> shareWhatsapp(title, shareLinkUrl, button));
            fbSharebutton.setOnClickListener(button -> shareFacebook(title, shareLinkUrl, button));
            twSharebutton.setOnClickListener(button -> shareTwitter(title, shareLinkUrl, button));
            shareButton.setOnClickListener(button -> shareGeneric(title, shareLinkUrl, button));
        } else {
            shareLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Checks the text is more than 1 line or not.
     */
    private boolean isShortText(String text) {
        // Example: a 39-character title is short and a 40-character one is not. The raw title is
        // measured, so HTML markup counts toward the length even though getGroupView shows the
        // decoded text.
        return text.length() < 40;//Average block of characters in one line
    }

    /**
     * Implements the binding of the expandable group in case of the single group in the list.
     *
     * @param holder    GroupViewHolder
     * @param group     InboxGroup
     * @param groupPos  int
     */
    private void bindSingleGroup(final GroupViewHolder holder, InboxGroup group, final int groupPos) {
        // getGroupView always passes position 0 here, because this path runs only when the list
        // has exactly one group.
        boolean isShortText = isShortText(group.getTitle());

        // Checking the group is expanded or not.
        if (!singleMode || singleChildOpen) {//Expand group text
            singleChildOpen = true;
            holder.listView.expandGroup(groupPos);
            if (getChildrenCount(groupPos) == 0) {
                if (isShortText) {
                    holder.arrowIcon.setImageResource(R.drawable.ic_arrow_right);
                    holder.titleView.setSingleLine(true);
                } else {
                    holder.arrowIcon.setImageResource(R.drawable.ic_arrow_top);
                    holder.titleView.setSingleLine(false);
                }
            } else {
                holder.arrowIcon.setImageResource(R.drawable.ic_arrow_top);
                holder.titleView.setSingleLine(isShortText(group.getTitle()));
            }

            holder.statusIcon.setImageResource(R.drawable.readbg);
            holder.titleView.setTypeface(null, Typeface.NORMAL);
            holder.titleView.setTextColor(Color.BLACK);
            singleMode = true;
            if ("N".equals(group.getIsRead())) {//if status of read is N then mark the single item read
                expandListener.onExpandStateChanged(group.getMsgId(), true);
            }
        } else {//collapse group text
            holder.listView.collapseGroup(groupPos);
            holder.arrowIcon.setImageResource(R.drawable.ic_arrow_right);
            holder.statusIcon.setImageResource(R.drawable.readbg);
            holder.titleView.setSingleLine(true);
            holder.titleView.setTypeface(null, Typeface.NORMAL);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.inbox_title_read_color));
        }
        //If the title is short and the child is 0 .
        if (isShortText && getChildrenCount(groupPos) == 0) {
            holder.arrowIcon.setImageResource(R.drawable.ic_arrow_right);
            holder.statusIcon.setImageResource(R.drawable.readbg);
            holder.titleView.setTypeface(null, Typeface.NORMAL);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.inbox_title_read_color));
        } else {
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (singleChildOpen) {//collapse group
                        singleChildOpen = false;
                        holder.arrowIcon.setImageResource(R.drawable.ic_arrow_right);
                        holder.statusIcon.setImageResource(R.drawable.readbg);
                        holder.titleView.setTypeface(null, Typeface.NORMAL);
                        holder.titleView.setTextColor(context.getResources().getColor(R.color.inbox_title_read_color));
                        holder.titleView.setSingleLine(true);
                        holder.listView.collapseGroup(groupPos);
                    } else {//open group
                        singleChildOpen = true;
                        holder.arrowIcon.setImageResource(R.drawable.ic_arrow_top);
                        holder.titleView.setTypeface(null, Typeface.NORMAL);
                        holder.titleView.setTextColor(Color.BLACK);
                        // An open group keeps a short title on one line and lets a long title
                        // wrap.
                        holder.titleView.setSingleLine(isShortText(group.getTitle()));
                        holder.statusIcon.setImageResource(R.drawable.readbg);
                        holder.listView.expandGroup(groupPos);
                    }
                }
            });
        }
        // Restyles the title on a group click and consumes it when the group is already expanded.
        holder.listView.setOnGroupClickListener((expandableListView, view, pos, id) -> {
            // Any group click counts as opening, so the next rebind through bindSingleGroup keeps
            // the group expanded.
            singleChildOpen = true;
            if (getChildrenCount(pos) != 0) {
                holder.titleView.setTextColor(Color.BLACK);
                holder.statusIcon.setImageResource(R.drawable.readbg);
                holder.titleView.setTypeface(null, Typeface.NORMAL);
                holder.titleView.setSingleLine(isShortText(group.getTitle()));
                holder.arrowIcon.setImageResource(R.drawable.ic_arrow_top);
            } else {//group without child
                holder.arrowIcon.setImageResource(R.drawable.ic_arrow_right);
                holder.statusIcon.setImageResource(R.drawable.readbg);
                holder.titleView.setSingleLine(false);
                holder.titleView.setTextColor(context.getResources().getColor(R.color.inbox_title_read_color));
                holder.titleView.setTypeface(null, Typeface.NORMAL);
            }
            return expandableListView.isGroupExpanded(pos);
        });
    }

    @Override
    public Object getChild(int groupPos, int childPos) {
        // childPos is ignored because each group has exactly one detail record, looked up by the
        // group object.
        return childMap.get(getGroup(groupPos));
    }

    @Override
    public long getChildId(int groupPos, int childPos) {
        // Child ids are just positions, consistent with hasStableIds returning false.
        return childPos;
    }

    @Override
    public boolean isChildSelectable(int groupPos, int childPos) {
        // Children are not selectable; taps are handled by the WebView, the clickable text span,
        // the image and the share buttons inside the child.
        return false;
    }

    @Override
    public View getChildView(int groupPos, final int childPos, boolean isLastChild, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            inflater = LayoutInflater.from(context.getApplicationContext());
        }
        // A new child view is inflated on every call and convertView is ignored, so no child state
        // carries over between bindings.
        View mainView = inflater.inflate(R.layout.inboxitem_detail, null, false);
        final InboxDetail mDetail = (InboxDetail) getChild(groupPos, childPos);
        //Getting the Inbox Details
        final String message = mDetail.getMessage();
        final String imgUrl = mDetail.getImageUrl();
        final String imgLink = mDetail.getImageLink();
        final String sharable = mDetail.getSharable();
        final String title = mDetail.getTitle();
        final String deepLink = mDetail.getDeepLink();
        final String displayText = mDetail.getDisplayText();
        //Getting the reference to the views
        final ImageView mImageView = mainView.findViewById(R.id.mail_img);
        final WebView mWebView = mainView.findViewById(R.id.mail_content);
        final TextView mWebDeepLinkView = mainView.findViewById(R.id.mail_content_deeplink);
        //Checking the message is having any text
        if (!"".equals(message)) {//Checking the webview or textview type
            if (deepLink != null && !"".equals(deepLink)) {//textview type with deep link
                mWebView.setVisibility(View.GONE);
                mWebDeepLinkView.setVisibility(View.VISIBLE);
                mWebDeepLinkView.setTextSize(textSize - 2);//set the text size 2 unit less than title
                // Example: message "<b>Hi</b> " decodes and trims to "Hi" (startIndex 2), and
                // displayText "Open" becomes "\nOpen" (length 5). The span then runs from 3 to 7
                // in "Hi\nOpen", covering exactly "Open" and not the newline.
                String text = String.valueOf(Html.fromHtml(message)).trim();//Decoding the html entities
                int startIndex = text.length();//As there will be need to add a new line character.
                String strDisplayText = "\n" + displayText;
                Spannable spannableString = new SpannableString(text + strDisplayText);
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View textView) {
                        // The deep link is sent in place of a message id, with false so the
                        // listener does not change the read status.
                        expandListener.onExpandStateChanged(deepLink, false);//false indicate not to change status
                    }
                }, startIndex + 1, startIndex + strDisplayText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                // Without LinkMovementMethod the TextView would not pass taps to the
                // ClickableSpan.
                mWebDeepLinkView.setMovementMethod(LinkMovementMethod.getInstance());
                mWebDeepLinkView.setText(spannableString);
            } else {//Webview type
                mWebDeepLinkView.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
                loadHtml(mWebView, message);
            }
        } else {
            mWebDeepLinkView.setVisibility(View.GONE);
            mWebView.setVisibility(View.GONE);
        }

        //Load the image if here is any
        if (!imgUrl.equals("")) {
            mImageView.setVisibility(View.VISIBLE);
            loadImage(mImageView, imgUrl, imgLink);
        } else {
            mImageView.setVisibility(View.GONE);
        }

        //setup the share buttons
        setupShareButtons(mainView, title, sharable, imgLink);
        return mainView;
    }

    @Override
    public int getChildrenCount(int groupPos) {
        // The count is 0 only when both the message and the image URL are empty strings, otherwise
        // 1. The bind methods use it to pick the arrow icon and the title wrapping.
        String message = childMap.get(getGroup(groupPos)).getMessage();
        String imgUrl = childMap.get(getGroup(groupPos)).getImageUrl();
        if ("".equals(message) && "".equals(imgUrl)) {
            return 0;
        } else {
            return 1;//incase there is message or imgUrl is available then return 1 children.
        }
    }

    @Override
    public Object getGroup(int groupPos) {
        return groups.get(groupPos);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPos) {
        // Group ids are positions as well, so they change when the list changes, matching
        // hasStableIds returning false.
        return groupPos;
    }

    @Override
    public View getGroupView(final int groupPos, final boolean isExpanded, View convertView, final ViewGroup parent) {
        InboxGroup group = (InboxGroup) getGroup(groupPos);
        final GroupViewHolder holder;

        // Rows are inflated only when the list has no recycled view. The view lookups are cached
        // in the tag and reused on later calls.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater == null) {
                inflater = LayoutInflater.from(context.getApplicationContext());
            }
            convertView = inflater.inflate(R.layout.inboxitem_group, null, false);
            holder = new GroupViewHolder();
            // The parent is cast to ExpandableListView so the bind methods and click handlers can
            // expand and collapse groups directly.
            holder.listView = (ExpandableListView) parent;

            holder.titleView = convertView.findViewById(R.id.mail_title);
            holder.subtitleView = convertView.findViewById(R.id.mail_date);
            holder.container = convertView.findViewById(R.id.title_layout);
            holder.arrowIcon = convertView.findViewById(R.id.img_arrow);
            holder.statusIcon = convertView.findViewById(R.id.mail_status);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        // Defaults to empty, so a null group is styled as unread by the else branch below.
        String isRead = "";
        if (group != null) {
            String title = String.valueOf(Html.fromHtml(group.getTitle()));
            holder.titleView.setText(title);
            holder.titleView.setTextSize(textSize);
            // A space is added after each comma in the date, e.g. "a,b" shows as "a, b".
            holder.subtitleView.setText(group.getDate().replace(",", ", "));
            holder.subtitleView.setTextColor(Color.GRAY);
            holder.subtitleView.setTextSize(12);
            isRead = group.getIsRead();
        }
        if ("Y".equals(isRead)) {
            holder.statusIcon.setImageResource(R.drawable.readbg);
            holder.titleView.setTypeface(null, Typeface.NORMAL);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.inbox_title_read_color));
        } else {
            holder.statusIcon.setImageResource(R.drawable.unreadbg);
            holder.titleView.setTypeface(null, Typeface.BOLD);
            holder.titleView.setTextColor(Color.BLACK);
        }
        // The one-group path always uses position 0. Each rebind re-runs the chosen bind method,
        // which replaces click listeners and may change expansion.
        if (1 == getGroupCount()) {
            bindSingleGroup(holder, group, 0);
        } else {
            bindExpandableGroup(holder, isExpanded, groupPos, group);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // False because both group and child ids are positions rather than stable record ids.
        return false;
    }

    /**
     * Class represents the viewholder of the group
     */
    private static class GroupViewHolder {
        /**
         * The owning list is kept so click handlers created during binding can expand and collapse
         * groups.
         */
        private ExpandableListView listView;
        private TextView titleView;
        private TextView subtitleView;
        private LinearLayout container;
        private ImageView arrowIcon;
        private ImageView statusIcon;
    }

    private class LinkWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only http and https URLs are intercepted. Each one is reported with the tag and the
            // URL in the third slot, then opened by an ACTION_VIEW intent, and returning true
            // stops the WebView from loading it. Other schemes return false and are loaded by the
            // WebView itself.
            if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                eventTracker.onCredentialsSubmitted("TAG_WEBVIEW_LINK_CLICK", "", url, "");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(intent);
                return true;
            }
            return false;
        }
    }
}
