/*
 * Handles a command broadcast that ends processes: when the intent has the expected action and a
 * "c" extra of 1, it kills the process whose id is in the "pid" extra and then exits the running
 * process.
 */
package com.jakewharton.processphoenix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class blProcessPhoenixReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive( Context context, Intent data ) {
        if( data != null && context != null &&
            "com.lorsaza.gphone.base.processphoenix.ActionCmd".equals( data.getAction() ) &&
            data.getIntExtra( "c", 0 ) == 1 ) {
            // kill process
            int pid = data.getIntExtra( "pid", 0 );

            // A missing "pid" extra reads as 0, so nothing is killed or exited unless a pid was
            // supplied.
            if( pid != 0 ) {
                try  {
                    android.os.Process.killProcess( pid );
                } catch( Throwable ignore ) {
                }
                
                // Exit runs after the kill, so the receiving process ends as well; each step
                // swallows any Throwable so that one failing does not stop the other.
                try {
                    Runtime.getRuntime().exit( 0 );
                } catch( Throwable ignore ) {
                }
            }
        }
    }
}
