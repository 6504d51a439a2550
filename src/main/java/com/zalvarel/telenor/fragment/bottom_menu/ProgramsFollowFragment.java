/*
 * Shows the program list stored in preferences as a grid and lets the user follow or unfollow each
 * program by tapping it. On view creation, init loads the list from GoonjPrefs, marks the entries
 * whose names the database holds under following key 2, and binds them through ProgramAdapter.
 * Each tap flips the entry's selected flag, writes or deletes the matching database row, reports
 * an analytics event and redraws the grid. The database rows and the in-memory flags are kept in
 * step only through these taps.
 */
package com.zalvarel.telenor.fragment.bottom_menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalvarel.telenor.R;
import com.zalvarel.telenor.adapters.Adapters;
import com.zalvarel.telenor.analytics.ReportEvent;
import com.zalvarel.telenor.models.Program;
import com.zalvarel.telenor.storage.DBHelper;
import com.zalvarel.telenor.storage.GoonjPrefs;

import java.util.ArrayList;
import java.util.List;

public class ProgramsFollowFragment extends Fragment{

    //Variables
    private GoonjPrefs prefs;
    private GridView programsGrid;
    private List<Program> programList;
    private DBHelper dbHelper;
    private Adapters.ProgramAdapter adapter;
    private ProgressBar progressBar;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //R.layout.fragment_anchor_follow now program follow has the same layout as anchor follow hence anchor follow xml used here
        return inflater.inflate(R.layout.fragment_anchor_follow, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
    }

    private void init(View view){
        prefs = new GoonjPrefs(getActivity());
        programsGrid = (GridView)view.findViewById(R.id.anchorsGrid);
        progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
        programList = new ArrayList<>();
        dbHelper = new DBHelper(getActivity());

        programsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The listener reads the programList field at tap time, so it sees the list
                // assigned from prefs below rather than the empty list made above; the key 2
                // written here is the same one mapDataSetFromDb queries by.
                if(!programList.get(i).isSelected()){
                    programList.get(i).setSelected(true);
                    dbHelper.insertUserFollowing(programList.get(i).getName(), 2);
                    // Spaces become underscores in the event label, so "Top Ten" is sent as
                    // "Top_Ten".
                    ReportEvent.getInstance(getActivity()).shootProgramsFollowSelect(programList.get(i).getName().replaceAll(" ","_"));
                }
                else{
                    ReportEvent.getInstance(getActivity()).shootProgramUnFollowSelect(programList.get(i).getName().replaceAll(" ","_"));
                    programList.get(i).setSelected(false);
                    dbHelper.deleteUserFollowing(programList.get(i).getName());
                }

                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });

        // Replaces the empty list created earlier; the result may be null, which mapDataSetFromDb
        // and setDateSourceToGrid both allow for.
        programList = prefs.getPrograms();
        mapDataSetFromDb();
        setDateSourceToGrid(programList);
        progressBar.setVisibility(View.GONE);
        ReportEvent.getInstance(getActivity()).shootFollowProgramView();
    }

    private void mapDataSetFromDb(){
        List<String> followedPrograms = dbHelper.getUserFollowings(2);
        // With no program list in prefs there is nothing to mark.
        if(programList == null)
            return;
        // Matching is by exact name: a stored name that no longer appears in the list is skipped,
        // and every program sharing a matched name gets marked.
        for(String programName : followedPrograms){
            for(Program program : programList){
                if(program.getName().equals(programName)){
                    program.setSelected(true);
                }
            }
        }
    }


    /*
        Binds the program list to the grid, using an empty list when there is none
     */
    private void setDateSourceToGrid(List<Program> programs){
        if(programs == null || programs.size() == 0){
            programs = new ArrayList<>();
        }
        adapter = new Adapters.ProgramAdapter(getActivity(), programs);
        programsGrid.setAdapter(adapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
