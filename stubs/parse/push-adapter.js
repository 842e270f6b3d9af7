// Stand-in for the push services (none can be reached here): a Parse Server push adapter that takes
// every push the server hands it and keeps it in `sent` with the installations it went to.
const sent = [];

module.exports = {
    sent,
    getValidPushTypes() {
        return ['android', 'ios'];
    },
    send(body, installations) {
        sent.push({ data: body.data, installations: installations.map(installation => installation.installationId) });
        return Promise.resolve(installations.map(installation => ({
            device: { deviceToken: installation.deviceToken, deviceType: installation.deviceType },
            transmitted: true,
        })));
    },
};
