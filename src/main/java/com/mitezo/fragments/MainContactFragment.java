/*
 * Hosts the contacts home screen. Three child lists go into a pager adapter, which a
 * ThreeTabFragment shows inside the contact container. The add button opens a popup whose items
 * depend on the current tab, and the popup's listener starts the matching activity. The search and
 * menu buttons open their activities directly.
 */
package com.mitezo.fragments;

import android.content.Intent;
import android.view.View;

import com.mitezo.adapter.CommonPagerAdapter;
import com.mitezo.serviceprovider.AddContactActivity;
import com.mitezo.serviceprovider.AddEditContactGroupActivity;
import com.mitezo.serviceprovider.ImportContactActivity;
import com.mitezo.serviceprovider.R;
import com.mitezo.serviceprovider.SearchActivity;
import com.mitezo.serviceprovider.SysMenuActivity;
import com.mitezo.utils.PopupsManager;
import com.like.entity.EventWrapper;

import de.greenrobot.event.EventBus;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 首页，联系人列表
 */
@ContentView(R.layout.fragment_main_contact)
public class MainContactFragment extends BaseFragment
{
    private CommonContactListFragment mCommonlyUsedFragment;
    private ContactListFragment mAllFragment;
    private ContactGroupFragment mGroupFragment;
    private ThreeTabFragment mTabFragment;
    private CommonPagerAdapter mPagerAdapter;
    @ViewInject(R.id.ac_add)
    View mAdd;


    @Override
    protected void onOnlyOnceInit()
    {
        super.onOnlyOnceInit();
        mCommonlyUsedFragment = new CommonContactListFragment();
        mAllFragment = new ContactListFragment();
        mGroupFragment = new ContactGroupFragment();
        initTab();
    }

    /**
     * Titles and fragments are given in the same order, so tab 0 is 常用, tab 1 is 联系人 and tab 2 is
     * 联系组. The index 2 checks in addContactClick rely on that order.
     */
    private void initTab()
    {
        mTabFragment = new ThreeTabFragment();

        mPagerAdapter = new CommonPagerAdapter(getChildFragmentManager());
        mPagerAdapter.setTitles("常用", "联系人", "联系组");
        mPagerAdapter.setFragments(mCommonlyUsedFragment, mAllFragment, mGroupFragment);

        mTabFragment.setCommonPagerAdapter(mPagerAdapter);
        getChildFragmentManager().beginTransaction().add(R.id.contact_container, mTabFragment).commit();

    }

    /**
     * Delegates to the tab fragment, which exists only after onOnlyOnceInit has run.
     */
    public void changeTab(int position)
    {
        mTabFragment.changeTab(position);
    }

    @Event(R.id.search)
    private void searchClick(View v)
    {
        Intent intent = new Intent(m.mContext, SearchActivity.class);
        startActivity(intent);
    }

    @Event(R.id.menu_btn)
    private void menuClick(View v)
    {
        Intent intent = new Intent(m.mContext, SysMenuActivity.class);
        startActivity(intent);
    }

    @Event(R.id.ac_add)
    private void addContactClick(View v)
    {
        View.OnClickListener listener = new View.OnClickListener()
        {
            @Override
            public void onClick(android.view.View v)
            {
                Intent intent = null;
                switch (v.getId())
                {
                    // On the group tab, index 2, the add item creates a group; on tabs 0 and 1 it
                    // adds a contact.
                    case R.id.contact_add:

                        // 在联系人组这一页显示添加群
                        if (mTabFragment.getCurrentItem() == 2)
                        {
                            intent = new Intent(m.mContext, AddEditContactGroupActivity.class);
                        } else
                        {
                            // 跳转到编辑联系人页面。发送的事件告诉该页面显示“增加联系人”
                            intent = new Intent(m.mContext, AddContactActivity.class);
                            // Sticky, so EditableContactFragment receives it when it registers,
                            // clears any contact left from an earlier edit and starts blank.
                            EventBus.getDefault().postSticky(new EventWrapper(null, EditableContactFragment.class, EditableContactFragment.REQUEST_ADD_CONTACT));
                        }
                        break;
                    case R.id.contact_import:
                        intent = new Intent(m.mContext, ImportContactActivity.class);
                        break;
                }
                // Only the two known items produce an intent. The popup helper is called again,
                // with a null anchor, false and no listener, before the activity starts.
                if (intent != null)
                {
                    PopupsManager.showAddImport(m.mContext, null, false, null);
                    startActivity(intent);
                }

            }
        };

        // The group tab's popup offers only add; the other tabs offer both add and import.
        if (mTabFragment.getCurrentItem() == 2) // 联系人组的页面，隐藏导入通讯录；
        {
            PopupsManager.showAdd(m.mContext, mAdd, true, listener);

        } else
        {
            PopupsManager.showAddImport(m.mContext, mAdd, true, listener);
        }
    }
}
