/*
 * Passes or fails a verification step depending on whether a stub class still behaves correctly
 * after Proguard processing of the app. execute asks a new ProguardVerificationStub whether it was
 * damaged and reports the outcome through TestResults, passing isMandatory on failure.
 * getVerificationOutputTargets builds the failure outputs separately: a console error message and
 * a Kibana bundle naming the integration type and the test.
 */
package com.cyratra.android.integration_verifier.testing.tests;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyratra.android.integration_verifier.testing.VerificationTest;
import com.cyratra.android.integration_verifier.testing.output_connector.VerificationOutputTarget;
import com.cyratra.android.integration_verifier.testing.output_connector.VerificationOutputTargets;
import com.cyratra.android.integration_verifier.testing.tests.proguard_stub.ProguardVerificationStub;
import com.cyratra.android.integration_verifier.utility.IntegrationTypeNameParser;

public class ProguardVerificationTest extends VerificationTest {

    private static final String TEST_NAME = "ProguardVerification";
    private static final String ON_FAIL_ERROR_MESSAGE = "ProguardVerificationTest | Class ProguardVerificationStub not found post obfuscation. Did you use the latest Taboola Proguard instructions?";

    public ProguardVerificationTest(int supportedIntegrationTypes, boolean isMandatory) {
        super(supportedIntegrationTypes, isMandatory);
    }

    @Override
    public void execute(@Nullable Context appContext, @Nullable Bundle verifierInputBundle, @NonNull TestResults testResults) {
        // Each run calls exactly one of onSuccess or onFail, and a failure carries this test's
        // isMandatory flag.
        if (!wasTaboolaWrongfullyObfuscated()) {
            testResults.onSuccess();
        }else{
            testResults.onFail(isMandatory());
        }
    }

    /**
     * The result rests wholly on the stub's own check, and a new stub is created on every call.
     */
    private boolean wasTaboolaWrongfullyObfuscated(){
        return new ProguardVerificationStub().wasStubDamagedOnObfuscation();
    }

    @Override
    public VerificationOutputTargets getVerificationOutputTargets(@Nullable Bundle verifierInputBundle) {
        VerificationOutputTargets verificationOutputTargets = new VerificationOutputTargets();
        Bundle bundle = new Bundle();
        // Target 2 carries the failure message as a console error string under this key.
        bundle.putString("consoleOutput_key_log_error_string",ON_FAIL_ERROR_MESSAGE);
        verificationOutputTargets.add(new VerificationOutputTarget(2, bundle));
        // Target 3 gets a Kibana bundle built from three values: the integration type int in the
        // input bundle, turned into a name by IntegrationTypeNameParser, plus TEST_NAME and the
        // same message. Both targets are built whatever the test's outcome.
        verificationOutputTargets.add(new VerificationOutputTarget(3, getKibanaBundle(IntegrationTypeNameParser.getNameFor(verifierInputBundle.getInt("integration_verifier_key_integrationType")),
                TEST_NAME, ON_FAIL_ERROR_MESSAGE)));
        return verificationOutputTargets;
    }
}
