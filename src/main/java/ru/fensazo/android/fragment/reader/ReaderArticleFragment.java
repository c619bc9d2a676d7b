/*
 * Shows one magazine article in a WebView inside the reader and can read it aloud. Arguments from
 * newInstance carry the HTML itself, while newInstanceById carries only an id. onCreateView
 * therefore either loads the content at once or calls openArticle, which downloads it through
 * DownloadManager and stores it back in the arguments. Before loading, prepareContent adds a top
 * body margin and a no-selection style. Read-aloud starts with initTts: the engine's init callback
 * walks the content's elements, speakSentence queues each distinct text, and the progress listener
 * highlights the text being spoken with injected JavaScript.
 */
package ru.fensazo.android.fragment.reader;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;
import butterknife.Unbinder;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;

import ru.fensazo.android.BaseFensazoApp;
import ru.fensazo.android.R;
import ru.fensazo.android.activity.BaseActivity;
import ru.fensazo.android.analytics.LoadHandler;
import ru.fensazo.android.api.FensazoApi;
import ru.fensazo.android.api.callbacks.EmptyCallback;
import ru.fensazo.android.api.download.DownloadManager;
import ru.fensazo.android.api.object.ArticleObject;
import ru.fensazo.android.api.object.CategoryObject;
import ru.fensazo.android.api.object.IssueObject;
import ru.fensazo.android.api.object.FensazoTokenObject;
import ru.fensazo.android.api.object.MagazineObject;
import ru.fensazo.android.db.persistence.FsCache;
import ru.fensazo.android.util.AndroidUtils;
import ru.fensazo.android.util.VideoEnabledWebChromeClient;
import ru.fensazo.android.util.VideoEnabledWebView;
import ru.fensazo.android.view.WebScrollView;

public final class ReaderArticleFragment extends Fragment {

	/**
	 * Required views: binding throws if the layout lacks them. The three optional views below stay
	 * null when missing, so every use of them checks for null first.
	 */
	@BindView(R.id.webView) public VideoEnabledWebView wv;
	@BindView(R.id.webScrollView) public WebScrollView wsv;
	@BindView(R.id.scroll_view) public ScrollView scrollView;

	@Nullable @BindView(R.id.date_and_number_text_view) public TextView dateAndNumberTextView;
	@Nullable @BindView(R.id.category_name) public TextView categoryName;
	@Nullable @BindView(R.id.magazine_name) public TextView magazineName;

	/**
	 * Set in onCreateView and used in onDestroyView, so onDestroyView relies on onCreateView
	 * having run.
	 */
	public Unbinder unbinder;

	/**
	 * These are handed to wsv in onCreateView. toolbarView comes from the activity, the others
	 * from the ReaderFragment.
	 */
	public View articleModeView;
	public View articleModeBackView;
	public View toolbarView;

	public View ttsModeView;
	
	/**
	 * tts, utteranceCounter and speechQueue move in step. Each utterance takes the current counter
	 * as its id, and its text is added to speechQueue at the same position, so an id seen in
	 * onStart is also its index in speechQueue.
	 */
	public TextToSpeech tts;
	public int utteranceCounter = 0;
	/**
	 * Keys are the raw strings already passed to speakSentence; the value is only a marker. It is
	 * null until initTts runs, so speakSentence must not be called before that.
	 */
	public HashMap<String, String> spokenTexts = null;
	public boolean pageLoaded;
	public ArrayList<String> speechQueue;

	/**
	 * The method reference binds to the strategy returned when the fragment is constructed. The
	 * handler is reset before each loadData and told partLoaded from onPageFinished.
	 */
	public final LoadHandler loadHandler = new LoadHandler(this, 1, BaseFensazoApp.getAnalyticsStrategy()::trackElapsed);

	@Override
	public void onDestroyView() {
		// Clears the bound fields and the magazine_name click listener.
		unbinder.unbind();
		// Translations are reset and speech is stopped only when a ReaderFragment supplied
		// articleModeView; otherwise stopTts is not called here.
		if (articleModeView!=null){
			articleModeView.setTranslationY(0);
			articleModeBackView.setTranslationY(0);
			toolbarView.setTranslationY(0);
			stopTts();
		}
		super.onDestroyView();
	}
	
	@OnClick(R.id.magazine_name)
	@Optional
	public void back() {
		// The cast requires the host activity to be a BaseActivity. superOnBackPressed is called
		// twice in a row.
		BaseActivity activity = (BaseActivity) getActivity();
		activity.superOnBackPressed();
		activity.superOnBackPressed();
	}
	
    /**
     * If the element's only child is a text node, its inner HTML is spoken as one unit. With
     * several children, element children are visited recursively and every other child node is
     * spoken by its outer HTML. An element with no children, or with a single element child,
     * speaks nothing here. initTts also visits nested elements directly, so the same text can
     * arrive more than once; speakSentence drops the repeats.
     */
    public final void speakElementText(Element element
    		) {
    	boolean hasText = false;
// Action for tags with one text node only	
    	if (element.childNodes().size()==1 && element.childNode(0).nodeName().equals("#text")){
    		hasText = true;
    	}else if(element.childNodes().size()>1){
    		for (Node ec : element.childNodes()){
    			if (ec instanceof Element)
    				speakElementText((Element) ec);
// Action for text elements in parent tags with children		    			
    			else{
    				speakSentence(ec.outerHtml());
    			}
    		}
    	}
		
		if (hasText){
			speakSentence(element.html());
		}
	}
    
    /**
     * Speaks a piece of HTML at most once per initTts session, keyed by the untrimmed input. Tags
     * are stripped by Html.fromHtml, and results that are empty or only a space, no-break space or
     * line break are dropped. Under 150 characters, the raw HTML is queued for highlighting while
     * the lowercased plain text is spoken. Longer text is cut into chunks, each queued and spoken
     * separately.
     */
    public final void speakSentence(String str){
    	if (spokenTexts.get(str)==null){
			spokenTexts.put(str, "EXIST");
		}else{
			return;
		}
    	final String original = str;
    	str = Html.fromHtml(str.trim()).toString();
    	if (str.length()>0 && !str.equals(" ") && !str.equals("\u00A0")
				&& !str.equals("\n") && !str.equals("\r\n")){
			if (str.length()<150){
				speechQueue.add(original);
				HashMap<String, String> params = new HashMap<String, String>();
				params.put(
	                    TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, String.valueOf(utteranceCounter));
				// QUEUE_ADD plays utterances in call order. The counter rises only after use, so
				// it matches the index just added to speechQueue.
				tts.speak(str.toLowerCase(), TextToSpeech.QUEUE_ADD, params);
				utteranceCounter++;
			}else{
// Разбиваем текст на предложения
				String[] fraz = str.split("\\.");
				for (int f=0; f<fraz.length; f++){
// Разбиваем предложения на части не длинее 500 символов
					Pattern p = Pattern.compile(".{1,500}");
					Matcher m = p.matcher(fraz[f]);
					while (m.find()) {
						String st = fraz[f].substring(m.start(), m.end());
						// Here the plain-text chunk is queued, not raw HTML, so highlighting
						// searches the page for exactly this chunk.
						speechQueue.add(st);
						HashMap<String, String> params = new HashMap<String, String>();
						params.put(
			                    TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, String.valueOf(utteranceCounter++));
						tts.speak(st.toLowerCase(), TextToSpeech.QUEUE_ADD, params);
					}
				}
			}
		}
    }
    
    @TargetApi(Build.VERSION_CODES.N)
    public Locale getLocale(){
    	// From Android N, the first locale of this fragment's configuration is used. Before that,
    	// the current activity's configuration locale is used, with null if reading it throws.
    	if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
    		return getResources().getConfiguration().getLocales().get(0);
    	}else{
    		try{
       			return BaseActivity.getCurrentActivity().getResources().getConfiguration().locale;
    		}catch(Exception e){
    			// Locale unavailable, fall through to null
    		}
    	}
    	return null;
    }

	public final ReaderFragment findReaderFragment() {
		// Returns null when there is no fragment manager or nothing occupies fragments_layout. The
		// cast throws if that fragment is not a ReaderFragment.
		FragmentManager fragmentManager = getFragmentManager();
		if (fragmentManager == null) return null;
		return (ReaderFragment) fragmentManager.findFragmentById(R.id.fragments_layout);
	}
	
	/**
	 * Возвращает ширину экрана в dp
	 */
	public int getScreenWidthDp(){
		Point point = new Point();
		getActivity().getWindowManager().getDefaultDisplay().getSize(point);
		
	    // Pixels divided by density, truncated: 1080 px at density 3.0 gives 360 dp. Requires an
	    // attached activity.
	    int dpWidth = (int) (point.x / getResources().getDisplayMetrics().density);
		return dpWidth;
	}
	
   public boolean isSpeaking(){
	    // False when the engine has not been created.
	    if (tts!=null && tts.isSpeaking()){
	       	   return tts.isSpeaking();
	    }else{
	    	return false;
	    }
    }
    
    public void highlightWord(String word){
    	// Escape the word so it stays inside the JS string literal
    	String escapedWord = word.replace("\\", "\\\\").replace("'", "\\'")
    			.replace("\n", "\\n").replace("\r", "\\r");
    	// The script unwraps earlier highlights, then collects every text node under body. For
    	// each occurrence of the word, it splits the node into before, match and after, wraps the
    	// match in a yellow span with class highlighted, and keeps searching the remainder.
    	// Function hoisting lets the calls at the top run before the declarations that follow.
    	String js = "removeHighlights(document.body); "
    			+ "highlightWord(document.body,'"+escapedWord+"');"
    			+ "function highlightWord(root,word){"
    			+ "   textNodesUnder(root).forEach(highlightWords);"
    			+ "   function textNodesUnder(root){"
    			+ "       var n,a=[],w=document.createTreeWalker(root,NodeFilter.SHOW_TEXT,null,false);"
    			+ "       while(n=w.nextNode()) a.push(n);"
    			+ "       return a;"
    			+ "   }"
    			+ "   function highlightWords(n){"
    			+ "       for (var i; (i=n.nodeValue.indexOf(word,i)) > -1; n=after){"
    			+ "           var after = n.splitText(i+word.length);"
    			+ "           var highlighted = n.splitText(i);"
    			+ "           var span = document.createElement('span');"
    			+ "           span.className = 'highlighted';"
    			+ "           span.setAttribute('style', 'background-color:yellow;');"
    			+ "           span.appendChild(highlighted);"
    			+ "           after.parentNode.insertBefore(span,after);"
    			+ "       }"
    			+ "   }"
    			+ "}"
    			+ "function removeHighlights(root){"
    			+ "   [].forEach.call(root.querySelectorAll('span.highlighted'),function(el){"
    			+ "       el.parentNode.replaceChild(el.firstChild,el);"
    			+ "   });"
    			+ "}";
		// WebView calls are posted to the current activity's UI thread. evaluateJavascript needs
		// KitKat; older versions run the script as a javascript: URL.
		BaseActivity.getCurrentActivity().runOnUiThread(() -> {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                wv.evaluateJavascript(js, null);
            } else {
            	 wv.loadUrl("javascript:"+js + ";");
            }
        });

    }
    
    public void removeHighlights(){
    	// Same unwrapping as in highlightWord: each highlighted span is replaced by the text node
    	// it wrapped, which leaves that text split into separate nodes.
    	BaseActivity.getCurrentActivity().runOnUiThread(() -> {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            	wv.evaluateJavascript("removeHighlights(document.body);" +
            			"function removeHighlights(root){" +
            			"   [].forEach.call(root.querySelectorAll('span.highlighted'),function(el){" +
            			"       el.parentNode.replaceChild(el.firstChild,el);" +
            			"   });" +
            			"}", null);
            }else{
            	wv.loadUrl("javascript:removeHighlights(document.body);" +
            			"function removeHighlights(root){" +
            			"   [].forEach.call(root.querySelectorAll('span.highlighted'),function(el){" +
            			"       el.parentNode.replaceChild(el.firstChild,el);" +
            			"   });" +
            			"};");
            }
        });

    }
    
    public void initTts(){
    	// Counter, queue and repeat map are reset before the engine is created, so ids restart at
    	// 0 and match speechQueue indices. Rate and listener are set straight after construction;
    	// the text is queued later from onInit.
    	utteranceCounter = 0;
    	speechQueue = new ArrayList<String>();
    	spokenTexts = new HashMap<String, String>();
        tts =
                new TextToSpeech(BaseActivity.getCurrentActivity(),new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int status) {
                        // Any status other than ERROR counts as success. If the locale is not
                        // supported, the engine keeps its current language and a toast shows the
                        // availability code.
                        if(status != TextToSpeech.ERROR){
                        	try{
                        		HashMap<String, String> params = new HashMap<String, String>();
                    			params.put(
                                        TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
                                        String.valueOf(1));
                    			
                    			if (getLocale()!=null && tts.isLanguageAvailable(getLocale())!=TextToSpeech.LANG_NOT_SUPPORTED){
	                        			tts.setLanguage(getLocale());
                    			}else{
                    				Toast.makeText(getActivity(), "Language not available: "+ getLocale().getDisplayName()+" ("+tts.isLanguageAvailable(getLocale())+")", Toast.LENGTH_SHORT).show();
                    			}
                    			// Speaks the "content" argument; articles opened by id get it once
                    			// their download arrives.
                    			Element doc = Jsoup.parse(getArguments().getString("content"));
                    			HashMap<String, String> ReplaceTag = new HashMap<String, String>();
                    			// select also returns nested matches in document order, so an
                    			// element inside a p is reached both through the p and on its own.
                    			// The repeat map keeps each string spoken once.
                    			for (Element element: doc.select("tt,i,b,big,small,em,strong,dfn,code,samp,kbd,var,cite,abbr,acronym,sub,sup,span,bdo,address,div,a,object,p,h1,h2,h3,h4,h5,h6,pre,q,ins,del,dt,dd,li,label,option,textarea,fieldset,legend,button,caption,td,th,title")){
                    				speakElementText(element);
                    			}
                    		}catch(Exception e){
                    			// Any failure while choosing the language or walking the content
                    			// is only logged; whatever was queued before it still plays.
                    			e.printStackTrace();
                    			Log.d("Error",  e.getMessage()==null?"no message":e.getMessage());
                    		}
                        }
                        else
                        	AndroidUtils.showAlertDialog(getContext(), "Error",  "Status: "+status);
                    }
                });
        // 0.8 is slower than the normal rate of 1.0.
        tts.setSpeechRate((float) 0.8);
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {

			@Override
			public void onDone(String utteranceId) {
				Log.e("setTextToSpeachon:Done", utteranceId);
			}

			@Override
			public void onError(String utteranceId) {
				Log.e("setTextToSpeach:OnError", utteranceId);
			}

			@Override
			public void onStart(String utteranceId) {
// Подсвечиваем в статье текст, который начали произносить
				try{
					// The id is the speechQueue index assigned in speakSentence. A non-numeric id
					// or an index outside the queue throws and is caught below.
					int utteranceInt = Integer.parseInt(utteranceId);
					if (speechQueue!=null && speechQueue.size()>0){
						String str = speechQueue.get(utteranceInt);
						if (str!=null && str.length()>0)
							highlightWord(str);
					}
				}catch (Exception e){
					Log.e("setTextToSpeach:onStart", e.toString());
				}
			}

		});
    }
    
    public void stopTts(){
    	// The engine is stopped and shut down whether or not it is speaking.
    	if (tts!=null){
    		// After shutdown the engine cannot be reused; initTts builds a new one.
    		tts.stop();
    		tts.shutdown();
    	}
    }
    public static String addBodyMargin(String content, int screenWidthDp){
    	// Every "<body" gains a top margin of half the toolbar height in pixels, using integer
    	// division: a 112 px toolbar gives margin-top:56px. Content without "<body" gets no
    	// margin.
    	return disableTextSelection(content.replace("<body", "<body style=\"margin-top:"+AndroidUtils.getToolbarHeight()/2+"px\""), screenWidthDp);
    }
    
    public static String disableTextSelection(String content, int screenWidthDp){
    	// The style is inserted only after an exact "<head>" tag; a head written with attributes
    	// or in another case is left as it is.
    	return content.replace("<head>", "<head><style>*{-webkit-touch-callout: none;"
    			             + "-webkit-user-select: none;-khtml-user-select: none;"
    			             + "-moz-user-select: none;-ms-user-select: none;user-select: none;} "
    			             + "</style>");
    			
    }
    
    public static String prepareContent(String content, int screenWidthDp){
		// Used before every loadData: the margin is added first, then the no-selection style.
		return addBodyMargin(content, screenWidthDp);
    }
    
	public static ReaderArticleFragment newInstance(ArticleObject article, IssueObject issue,
                                                    MagazineObject magazine) {
		// Carries the HTML itself under "content", so onCreateView loads it without a download.
		// categoryName is stored only when the magazine has categories and its categoryId resolves
		// to a CategoryObject.
		Bundle args = new Bundle();
		args.putString("name", magazine.name);
	    args.putString("content", article.content);
	    args.putString("numberAndDate", issue.getShortNumAndDate(magazine));
	    if (magazine.categories.size()>0){
	    	CategoryObject categoryObject = CategoryObject.findById(magazine.categoryId());
	    	if (categoryObject!=null)
	    		args.putString("categoryName", categoryObject.name);
	    }
		
		ReaderArticleFragment fragment = new ReaderArticleFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	public static ReaderArticleFragment newInstanceById(boolean newBookmark, int articleId, IssueObject issue,
                                                        MagazineObject magazine) {
		// Stores no "content". onCreateView reads that as empty and calls openArticle with
		// article_id and the nb flag.
		Bundle args = new Bundle();
		args.putString("name", magazine.name);
		args.putInt("article_id", articleId);
		args.putBoolean("nb", newBookmark);
	    args.putString("numberAndDate", issue.getShortNumAndDate(magazine));
	    if (magazine.categories.size()>0){
	    	CategoryObject categoryObject = CategoryObject.findById(magazine.categoryId());
	    	if (categoryObject!=null)
	    		args.putString("categoryName", categoryObject.name);
	    }
	    
		ReaderArticleFragment fragment = new ReaderArticleFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
    @SuppressLint("SetJavaScriptEnabled")
    @Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_reader_article,
				container, false);

		// Binding must come right after inflation, because the bound fields are used directly
		// below.
		unbinder = ButterKnife.bind(this, view);

		Bundle args = getArguments();
		
		wv.getSettings().setDefaultTextEncodingName("UTF-8");
		// Each view is null when no ReaderFragment is present. That is why onDestroyView checks
		// articleModeView before resetting translations.
		if ((ReaderFragment) getFragmentManager().findFragmentById(R.id.fragments_layout)!=null)
			articleModeView = ((ReaderFragment) getFragmentManager().findFragmentById(R.id.fragments_layout)).articleMode;
		if ((ReaderFragment) getFragmentManager().findFragmentById(R.id.fragments_layout)!=null)
			articleModeBackView = ((ReaderFragment) getFragmentManager().findFragmentById(R.id.fragments_layout)).articleModeBack;
		// Looked up in the activity, so it can be set even when no ReaderFragment is present.
		toolbarView = getActivity().findViewById(R.id.toolbar);
		if ((ReaderFragment) getFragmentManager().findFragmentById(R.id.fragments_layout)!=null)
			ttsModeView = ((ReaderFragment) getFragmentManager().findFragmentById(R.id.fragments_layout)).ttsMode;
		// Each optional label is filled from the arguments only when the layout contains it.
		if (magazineName != null) {
			magazineName.setText(args.getString("name"));
		}

		if (dateAndNumberTextView != null) {
			dateAndNumberTextView.setText(args.getString("numberAndDate"));
		}

		if (categoryName != null) {
			categoryName.setText(args.getString("categoryName"));
		}

		final VideoEnabledWebChromeClient webChromeClient = new VideoEnabledWebChromeClient();
		// Entering fullscreen sets FULLSCREEN and KEEP_SCREEN_ON and switches the system bars to
		// low profile. Leaving clears both flags and makes the bars visible again. Both branches
		// need an attached activity.
		webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
			@Override
			public void toggledFullscreen(boolean fullscreen) {
				if (fullscreen){
					WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
					attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
					attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
					getActivity().getWindow().setAttributes(attrs);
					if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
				    	   getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
					}
				}else{
				    WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
					attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
					attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
					getActivity().getWindow().setAttributes(attrs);
					if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
				    	   getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
					}
				}
			}
		});
        wv.setWebChromeClient(webChromeClient);
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs for every finished page, including the reload after openArticle's download.
				loadHandler.partLoaded();
				pageLoaded = true;
			}

    		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
    		@Override
    		public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
    			// The newer overload delegates to the string form, so both API paths share one
    			// cache lookup.
    			return shouldInterceptRequest(view, request.getUrl().toString());
    		}

    		@Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

                // Serve resources that are already in the local file cache
                Context ctx = BaseFensazoApp.getAppContext();
                try {
					if( FsCache.INSTANCE.exists(ctx, url )) {
						return new WebResourceResponse("image/*", "BINARY",
								new FileInputStream( FsCache.INSTANCE.getFile( ctx, url )));
					}
				} catch( FileNotFoundException err ) {
                }

                return null;
            }
        });
        
		// JavaScript must stay enabled for highlightWord and removeHighlights to work.
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setPluginState(WebSettings.PluginState.ON);

		wv.getSettings().setAllowFileAccess(true);
        wv.getSettings().setAppCacheEnabled(true);
		
        // Errors while wiring wsv are printed and do not stop the content from loading.
        try{
			wsv.setToolbar(toolbarView);
			wsv.setArticleMode(articleModeView);
			wsv.setArticleModeBack(articleModeBackView);
			wsv.setToolbarHeight(AndroidUtils.getToolbarHeight());
			wsv.setTTSMode(ttsModeView);
		
        }catch(Exception e){
			e.printStackTrace();
		}    	

		String content = args.getString("content", "");
		// Empty means the fragment came from newInstanceById and no download has stored content
		// yet.
		if (content.isEmpty()) {
			openArticle(args.getInt("article_id" ), args.getBoolean("nb"));
		} else {
        	loadHandler.reset();
            wv.loadData(prepareContent(args.getString("content"), getScreenWidthDp()), "text/html; charset=utf-8", "UTF-8");
		}
		
		return view;
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void openArticle(final int articleId, boolean newBookmark){
		// Shows progress, then starts a download unless this id is already queued. The id is
		// queued before the request and removed in both callbacks.
		ReaderFragment rf = findReaderFragment();
		
		if (rf != null) {
			rf.showProgress();
		}
		
    	// Returns when the id is already queued, so an article is never downloaded twice at once.
    	// The progress has still been shown by this point.
    	if (DownloadManager.isQueued(articleId)){
    		return;
    	}
    	
    	DownloadManager.addToQueue(articleId);
    	
	    DownloadManager.loadArticleForFragment(newBookmark, articleId, this, new DownloadManager.Callback<ArticleObject>() {
            @Override
			public void onSuccess(ArticleObject object) {
            	// Removed first, so the isQueueEmpty check below no longer counts this download.
            	DownloadManager.removeFromQueue(articleId);
            	Log.d("ApiRequest", "end openArticleById " +articleId);
            	// The content is kept in the arguments for read-aloud and a recreated view. The
            	// progress is hidden only once every queued download has finished; the page is
            	// loaded at once. wv is null if the view was destroyed meanwhile.
            	getArguments().putString("content", object.content);
            	if (DownloadManager.isQueueEmpty()) {
					ReaderFragment rf = findReaderFragment();
					if (rf != null) {
						rf.hideProgress();
					}
            	} 
                if (wv!=null){
        	    	loadHandler.reset();
                    wv.loadData(prepareContent(object.content, getScreenWidthDp()), "text/html; charset=utf-8", "UTF-8");
                }
            	// Marks the article read on the server after each successful load; the response is
            	// ignored.
            	FensazoApi.getApiInterface().markArticleRead(
            			articleId,
            			FensazoTokenObject.getCurToken()).enqueue(new EmptyCallback<>());
            }

            @Override
			public void onError(Throwable e) {
            	// On failure nothing is loaded and "content" stays empty, so a recreated view
            	// starts the download again.
            	DownloadManager.removeFromQueue(articleId);
            	if (DownloadManager.isQueueEmpty()) {
					ReaderFragment rf = findReaderFragment();
					if (rf != null) {
						rf.hideProgress();
					}
				}
            	Log.d("ApiRequest", "error openArticleById " +articleId);
            }
        });
    }

}
