package com.cybevex.OSMDownloader;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import com.actionbarsherlock.app.ActionBar;

/**
 * Класс-прослойка между фрагментами и вкладками
 * 
 * По нажатию на вкладку фрагмент для нее ищется по тегу и фиксируется в Member-переменной 
 * {@link #fragment}. Если его нет, он создается и размещается в R.id.home_layout,
 * иначе присоединяется заново. При уходе с вкладки фрагмент отсоединяется.
*/

public class FragmentTabListener<T extends Fragment> implements ActionBar.TabListener {
    public static final int rootHomeLayout = R.id.home_layout;

    private Fragment fragment;
    private final FragmentActivity activity;
    private final String tag;
    private final Class<T> fragmentClass; 

    public FragmentTabListener(FragmentActivity activity, String tag, Class<T> clz) {
        this.activity = activity;
        this.tag = tag;
        this.fragmentClass = clz;
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // The fragment is looked up by tag each time, so one still held by the fragment manager is
        // attached again rather than added a second time.
        fragment = activity.getSupportFragmentManager().findFragmentByTag(this.tag);


        if (this.fragment == null) {
            this.fragment = Fragment.instantiate(this.activity, this.fragmentClass.getName());
            ft.add(rootHomeLayout, this.fragment, this.tag);
        } else {
            ft.attach(fragment);
        }
        
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Only detaches, so the fragment stays in the manager with its state and the next
        // selection attaches it again.
        fragment = activity.getSupportFragmentManager().findFragmentByTag(this.tag);
        if(fragment != null) {
            ft.detach(fragment);
        }
    }


    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        // User selected the already selected tab.
    }
}
